/*
 * Declares one integer view id constant, whose value matches the savedstate package's entry.
 */
package androidx.lifecycle.viewmodel.ktx;

public final class R$id {
    public static final int view_tree_view_model_store_owner = 2131231379;
}
