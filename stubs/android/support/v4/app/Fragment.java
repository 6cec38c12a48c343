/*
 * Stand-in for the Android support library's android.support.v4.app.Fragment (support-v4 with
 * nested fragments is not served by any registry). Each support fragment owns a twin platform
 * android.app.Fragment (PlatformFragment) that the platform's fragment machinery adds, nests,
 * puts on the back stack and drives through its lifecycle; the twin hands each callback on to
 * the support fragment.
 */
package android.support.v4.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class Fragment {
    private static final String KEY_SUPPORT_CLASS = "android.support.v4.app.Fragment:class";

    private PlatformFragment mFragment;

    public Fragment() {
        mFragment = new PlatformFragment();
        mFragment.mSupport = this;
    }

    /** The platform fragment that stands for this one in the platform's FragmentManager. */
    PlatformFragment getPlatformFragment() {
        return mFragment;
    }

    /** The support fragment behind a platform fragment, or null if it is not a twin. */
    static Fragment from(android.app.Fragment fragment) {
        if (fragment instanceof PlatformFragment) {
            return ((PlatformFragment) fragment).mSupport;
        }
        return null;
    }

    public void setArguments(Bundle args) {
        mFragment.setArguments(args);
    }

    public final Bundle getArguments() {
        return mFragment.getArguments();
    }

    public final FragmentActivity getActivity() {
        return (FragmentActivity) mFragment.getActivity();
    }

    public Context getContext() {
        return mFragment.getContext();
    }

    public final Resources getResources() {
        return mFragment.getResources();
    }

    public final String getString(int resId) {
        return mFragment.getString(resId);
    }

    public final String getString(int resId, Object... formatArgs) {
        return mFragment.getString(resId, formatArgs);
    }

    public View getView() {
        return mFragment.getView();
    }

    public final boolean isAdded() {
        return mFragment.isAdded();
    }

    public void setRetainInstance(boolean retain) {
        mFragment.setRetainInstance(retain);
    }

    public final FragmentManager getFragmentManager() {
        return FragmentManager.wrap(mFragment.getFragmentManager());
    }

    public final FragmentManager getChildFragmentManager() {
        return FragmentManager.wrap(mFragment.getChildFragmentManager());
    }

    public final Fragment getParentFragment() {
        return from(mFragment.getParentFragment());
    }

    public void startActivityForResult(Intent intent, int requestCode) {
        mFragment.startActivityForResult(intent, requestCode);
    }

    // Lifecycle callbacks: called by the platform through PlatformFragment.

    public void onAttach(Context context) {
        Activity activity = mFragment.getActivity();
        if (activity != null) {
            onAttach(activity);
        }
    }

    public void onAttach(Activity activity) {
    }

    /**
     * The lifecycle callbacks here are empty. In the support library they also mark that the super
     * method ran, and the fragment manager throws SuperNotCalledException when an override skips
     * super; this stub never checks, so a missing super call passes unnoticed.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
    }

    public void onActivityCreated(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onPause() {
    }

    public void onDestroyView() {
    }

    public void onDestroy() {
    }

    public void onDetach() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * The platform twin. Public, static and with a public no-arg constructor so that the platform
     * can re-create it; a re-created twin makes its support fragment again from the class name it
     * saved in onSaveInstanceState.
     */
    public static class PlatformFragment extends android.app.Fragment {
        private Fragment mSupport;

        public PlatformFragment() {
        }

        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
            if (mSupport != null) {
                mSupport.onAttach(context);
            }
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (mSupport == null) {
                mSupport = recreateSupport(savedInstanceState);
                mSupport.mFragment = this;
                mSupport.onAttach(getContext());
            }
            mSupport.onCreate(savedInstanceState);
        }

        private static Fragment recreateSupport(Bundle savedInstanceState) {
            String className = savedInstanceState == null ? null
                    : savedInstanceState.getString(KEY_SUPPORT_CLASS);
            if (className == null) {
                throw new IllegalStateException("Re-created fragment without its support class");
            }
            try {
                return (Fragment) Class.forName(className).getConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot re-create fragment " + className, e);
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return mSupport.onCreateView(inflater, container, savedInstanceState);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            mSupport.onViewCreated(view, savedInstanceState);
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            mSupport.onActivityCreated(savedInstanceState);
        }

        @Override
        public void onStart() {
            super.onStart();
            mSupport.onStart();
        }

        @Override
        public void onResume() {
            super.onResume();
            mSupport.onResume();
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            outState.putString(KEY_SUPPORT_CLASS, mSupport.getClass().getName());
            mSupport.onSaveInstanceState(outState);
        }

        @Override
        public void onPause() {
            super.onPause();
            mSupport.onPause();
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            mSupport.onDestroyView();
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            mSupport.onDestroy();
        }

        @Override
        public void onDetach() {
            super.onDetach();
            mSupport.onDetach();
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            mSupport.onActivityResult(requestCode, resultCode, data);
        }
    }
}
