/*
 * Holds direct references to the four views in activity_request that have ids, looked up once in
 * the constructor. It declares no variables and no observable fields, so every binding hook does
 * nothing. Nothing is ever pending, setVariable accepts nothing, and field changes never trigger a
 * rebind.
 */
package com.quarotec.nana.quarotec_driver.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import com.quarotec.nana.quarotec_driver.R;

/**
 * Binding for layout/activity_request, as the data-binding compiler would generate it: the views
 * with ids, and no variables.
 */
public class ActivityRequestBinding extends ViewDataBinding {
    public final Button btnoff;
    public final Button btnon;
    public final RecyclerView requestList;
    public final SwipeRefreshLayout swiperefresh;

    public ActivityRequestBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        btnoff = (Button) root.findViewById(R.id.btnoff);
        btnon = (Button) root.findViewById(R.id.btnon);
        requestList = (RecyclerView) root.findViewById(R.id.request_list);
        swiperefresh = (SwipeRefreshLayout) root.findViewById(R.id.swiperefresh);
        // Clears the root's tag once the views are found. The mapper chooses this binding by that
        // tag, as DataBinderMapperImplTest shows.
        root.setTag(null);
    }

    @Override
    protected void executeBindings() {
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }

    @Override
    public void invalidateAll() {
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        // Returning false tells the caller that the id is not a variable of this layout, whatever
        // the value is.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
