/*
 * Inflates each layout in the table through DataBindingUtil under Robolectric and checks that it
 * gets the expected generated binding class, a root, and every listed view. In each row, items
 * after the class are checks: a String is read as a public field of the binding by reflection, and
 * an Integer is looked up as a view id under the root. A last step inflates my_anim's view stub
 * and checks that it makes a LoadTextBinding.
 */
package com.galroro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.gqzb.cr.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.binding.LoadTextBinding;
import app.binding.LoginUiBinding;
import app.binding.ScrollTextBinding;
import binding.BottomLayoutBinding;
import binding.CenterLoadLayoutBinding;
import binding.EpgItemBinding;
import binding.ExitLayout1Binding;
import binding.ExitLayoutBinding;
import binding.KindItemBinding;
import binding.LeftAnimLayoutBinding;
import binding.ListLayoutBinding;
import binding.LiveLoadingBinding;

@RunWith(RobolectricTestRunner.class)
public class DataBinderMapperImplTest {

    @Test
    public void bindsEachLayoutToItsClassWithItsViews() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // exit_layout and exit_layout1 share these five field names, so both rows repeat them and
        // both bindings are checked for the same views.
        String[] exit = {"versionTips", "userId", "dayTips", "exitButton", "cancelButton"};
        // layout, binding class, then the binding's view fields (String) or the ids adapters find (Integer)
        Object[][] table = {
                {R.layout.bottom_layout, BottomLayoutBinding.class},
                {R.layout.center_load_layout, CenterLoadLayoutBinding.class},
                {R.layout.epg_item, EpgItemBinding.class, R.id.imgPlayTag, R.id.channelName},
                {R.layout.exit_layout, ExitLayoutBinding.class, exit[0], exit[1], exit[2], exit[3], exit[4]},
                {R.layout.exit_layout1, ExitLayout1Binding.class, exit[0], exit[1], exit[2], exit[3], exit[4]},
                {R.layout.kind_item, KindItemBinding.class, R.id.kind_name},
                {R.layout.left_anim_layout, LeftAnimLayoutBinding.class},
                {R.layout.list_layout, ListLayoutBinding.class, "kindList", "chalList"},
                {R.layout.live_loading, LiveLoadingBinding.class, "loadingSpeed"},
                {R.layout.login_layout, LoadTextBinding.class, "rootLayout", "loadText"},
                {R.layout.my_anim, LoginUiBinding.class, "videoView", "statusText", "loginStub"},
                {R.layout.scroll_text, ScrollTextBinding.class, "scrollText"},
        };
        for (Object[] row : table) {
            // attached to a parent, as setContentView does: my_anim's merged children bind together
            ViewDataBinding b = DataBindingUtil.inflate(LayoutInflater.from(ctx), (Integer) row[0], new FrameLayout(ctx), true);
            // The class must match exactly, so a subclass or a different binding for the same
            // layout fails.
            assertEquals(row[1], b.getClass());
            assertNotNull(b.getRoot());
            for (int i = 2; i < row.length; i++) {
                // getField finds only public fields and throws if the name is absent; a field that
                // is present but unset reads as null, which the next assertion reports.
                Object view = row[i] instanceof String ? b.getClass().getField((String) row[i]).get(b)
                        : b.getRoot().findViewById((Integer) row[i]);
                // The message names the check and the class, for example "kindList of class
                // binding.ListLayoutBinding".
                assertNotNull(row[i] + " of " + row[1], view);
            }
        }
        // my_anim's stub inflates login_layout with its own binding
        LoginUiBinding ui = DataBindingUtil.inflate(LayoutInflater.from(ctx), R.layout.my_anim, new FrameLayout(ctx), true);
        // The stub is reached through getViewStub because it is not yet inflated; after inflate,
        // getBinding holds the binding made for the stub's layout.
        ui.loginStub.getViewStub().inflate();
        assertTrue(ui.loginStub.getBinding() instanceof LoadTextBinding);
    }
}
