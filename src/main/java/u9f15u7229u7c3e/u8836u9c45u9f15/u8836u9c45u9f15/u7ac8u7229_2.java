/*
 * Sets the given color int as the TextView's text color.
 */
package u9f15u7229u7c3e.u8836u9c45u9f15.u8836u9c45u9f15;

import android.widget.TextView;

public class u7ac8u7229_2 {

    public static void 蠶鱅鼕(TextView view, int color) {
        view.setTextColor(color);
    }
}
