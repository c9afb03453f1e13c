package android.viewbinding;

import android.view.View;

/**
 * Stand-in for the viewbinding artifact, which the registry does not serve: the one method that
 * the databinding library's ViewDataBinding implements.
 */
public interface ViewBinding {
    View getRoot();
}
