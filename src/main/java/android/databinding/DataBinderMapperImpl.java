/*
 * Maps data-binding layout ids and view tags to the generated binding for the activity_request
 * layout. getDataBinder checks the root view's tag before building ActivityRequestBinding,
 * getLayoutId turns a tag back into that layout id, and convertBrIdToString names binding ids from
 * a one-entry table.
 */
package android.databinding;

import android.view.View;

import com.quarotec.nana.quarotec_driver.R;
import com.quarotec.nana.quarotec_driver.databinding.ActivityRequestBinding;

class DataBinderMapperImpl extends DataBinderMapper {
  public DataBinderMapperImpl() {
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view,
      int layoutId) {
    switch(layoutId) {
      case R.layout.activity_request:
        final Object tag = view.getTag();
        if (tag == null) {
          throw new RuntimeException("view must have a tag");
        }
        // Only this exact tag is accepted; any other non-null tag throws instead of returning
        // null.
        if ("layout/activity_request_0".equals(tag)) {
          return new ActivityRequestBinding(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for activity_request is invalid. Received: " + tag);
    }
    // Layout ids other than activity_request give null rather than an error.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    // The hash only narrows the match; equals still confirms it, so a colliding tag falls through
    // to 0.
    final int code = tag.hashCode();
    switch(code) {
      case 2066120789: {
        if(tag.equals("layout/activity_request_0")) {
          return R.layout.activity_request;
        }
      }
    }
    return 0;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Ids outside 0 to length minus one give null; here only id 0 maps, to "_all".
    if (localId >= 0 && localId < InnerBrLookup.sKeys.length) {
      return InnerBrLookup.sKeys[localId];
    }
    return null;
  }

  private static class InnerBrLookup {
    static String[] sKeys = new String[]{
        "_all"};
  }
}
