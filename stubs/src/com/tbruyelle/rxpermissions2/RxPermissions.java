// Stand-in for RxPermissions 0.x (rxjava2) (the library is not available here). Permissions already held
// are emitted at once; the rest are asked of the platform by a headless child fragment, whose results are
// emitted in the order asked, then the Observable completes.
package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.subjects.ReplaySubject;

/**
 * Unlike RxPermissions, which can also be built from an activity, this version takes only a
 * fragment and asks through its child fragment manager.
 */
public class RxPermissions {
    private static final String TAG = "RxPermissionsStandIn";
    private final Fragment fragment;

    public RxPermissions(Fragment fragment) {
        this.fragment = fragment;
    }

    public Observable<Permission> requestEach(final String... permissions) {
        return Observable.defer(() -> {
            List<Permission> held = new ArrayList<>();
            List<String> missing = new ArrayList<>();
            for (String name : permissions) {
                if (ContextCompat.checkSelfPermission(fragment.requireContext(), name)
                        == PackageManager.PERMISSION_GRANTED) {
                    held.add(new Permission(name, true));
                } else {
                    missing.add(name);
                }
            }
            Observable<Permission> now = Observable.fromIterable(held);
            if (missing.isEmpty()) {
                return now;
            }
            // All held permissions are emitted before any that are asked for, so the order can
            // differ from the argument order. The library keeps the argument order.
            return now.concatWith(requester().request(missing.toArray(new String[0])));
        });
    }

    private RequestFragment requester() {
        FragmentManager manager = fragment.getChildFragmentManager();
        RequestFragment requester = (RequestFragment) manager.findFragmentByTag(TAG);
        if (requester == null) {
            requester = new RequestFragment();
            manager.beginTransaction().add(requester, TAG).commitNow();
        }
        return requester;
    }

    /** Headless fragment that asks the platform and hands the answer to the waiting subject. */
    public static class RequestFragment extends Fragment {
        private static final int REQUEST_CODE = 42;
        private ReplaySubject<Permission> pending;
        private String[] asked;

        @SuppressWarnings("deprecation")
        Observable<Permission> request(String[] permissions) {
            ReplaySubject<Permission> subject = ReplaySubject.create();
            pending = subject;
            asked = permissions;
            requestPermissions(permissions, REQUEST_CODE);
            return subject;
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                               @NonNull int[] grantResults) {
            if (requestCode != REQUEST_CODE || pending == null) {
                return;
            }
            ReplaySubject<Permission> subject = pending;
            pending = null;
            for (String name : asked) {
                boolean granted = false;
                for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
                    if (name.equals(permissions[i])) {
                        granted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
                    }
                }
                subject.onNext(new Permission(name, granted));
            }
            subject.onComplete();
        }
    }
}
