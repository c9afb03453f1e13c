/*
 * Checks that DataBinderMapperImpl chooses the activity_request binding only when the root's tag
 * has the exact expected text. Each case inflates a fresh layout and replaces its root tag before
 * asking the mapper. The cases cover the right tag, a wrong suffix, a null tag, a different layout
 * id, and a string that only shares the tag's hashCode.
 */
package android.databinding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import android.view.LayoutInflater;
import android.view.View;

import com.quarotec.nana.quarotec_driver.R;
import com.quarotec.nana.quarotec_driver.databinding.ActivityRequestBinding;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataBinderMapperImplTest {
    private final DataBinderMapperImpl mapper = new DataBinderMapperImpl();

    /**
     * Overwrites whatever tag inflation set, so each case controls exactly what the mapper sees.
     */
    private static View requestLayout(Object tag) {
        View view = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.activity_request, null);
        view.setTag(tag);
        return view;
    }

    @Test
    public void onlyTheLayoutsOwnTagBinds() {
        View view = requestLayout("layout/activity_request_0");
        ActivityRequestBinding binding = (ActivityRequestBinding) mapper.getDataBinder(null, view, R.layout.activity_request);
        assertSame(view.findViewById(R.id.btnon), binding.btnon);
        // With the matching layout id, a wrong tag throws IllegalArgumentException and a null tag
        // throws a RuntimeException. A layout id the tag does not belong to gives null instead of
        // throwing.
        assertThrows(IllegalArgumentException.class,
                () -> mapper.getDataBinder(null, requestLayout("layout/activity_request_1"), R.layout.activity_request));
        assertThrows(RuntimeException.class, () -> mapper.getDataBinder(null, requestLayout(null), R.layout.activity_request));
        assertNull(mapper.getDataBinder(null, requestLayout("layout/activity_request_0"), R.layout.history_fragment));
    }

    @Test
    public void layoutIsFoundByItsTagOnly() {
        assertEquals(R.layout.activity_request, mapper.getLayoutId("layout/activity_request_0"));
        assertEquals(0, mapper.getLayoutId("layout/activity_request_1"));
        assertEquals(0, mapper.getLayoutId(null));
        // Same hashCode as the real tag ('_' '0' and '`' '\u0011' weigh alike), other text.
        assertEquals("layout/activity_request_0".hashCode(), "layout/activity_request`\u0011".hashCode());
        // A shared hash alone does not match: the colliding string still maps to 0.
        assertEquals(0, mapper.getLayoutId("layout/activity_request`\u0011"));
    }
}
