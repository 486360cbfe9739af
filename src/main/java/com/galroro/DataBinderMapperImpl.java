/*
 * Maps layout resource ids and root-view tags to the data-binding classes for twelve layouts. A
 * layout id is first turned into a local index by INTERNAL_LAYOUT_ID_LOOKUP, and that index picks
 * a switch branch. The branch checks that the root view's tag names the expected layout before it
 * builds the binding. getLayoutId works the other way, from a tag string to a layout resource id,
 * through InnerLayoutIdLookup. Layouts outside these tables give null or 0 rather than an error.
 */
package com.galroro;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import binding.BottomLayoutBinding;
import binding.CenterLoadLayoutBinding;
import binding.EpgItemBinding;
import binding.ExitLayoutBinding;
import binding.ExitLayout1Binding;
import binding.KindItemBinding;
import binding.LeftAnimLayoutBinding;
import binding.ListLayoutBinding;
import binding.LiveLoadingBinding;
import app.binding.LoadTextBinding;
import app.binding.LoginUiBinding;
import app.binding.ScrollTextBinding;

public class DataBinderMapperImpl extends DataBinderMapper {

  /**
   * Local indices start at 1 because SparseIntArray.get returns 0 for a missing key, so 0 can only
   * mean a layout this mapper does not know.
   */
  private static final int LAYOUT_BOTTOMLAYOUT = 1;

  private static final int LAYOUT_CENTERLOADLAYOUT = 2;

  private static final int LAYOUT_EPGITEM = 3;

  private static final int LAYOUT_EXITLAYOUT = 4;

  private static final int LAYOUT_EXITLAYOUT1 = 5;

  private static final int LAYOUT_KINDITEM = 6;

  private static final int LAYOUT_LEFTANIMLAYOUT = 7;

  private static final int LAYOUT_LISTLAYOUT = 8;

  private static final int LAYOUT_LIVELOADING = 9;

  private static final int LAYOUT_LOGINLAYOUT = 10;

  private static final int LAYOUT_MYANIM = 11;

  private static final int LAYOUT_SCROLLTEXT = 12;

  /**
   * Sized for the twelve entries put in the static block below.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(12);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.gqzb.cr.R.layout.bottom_layout, LAYOUT_BOTTOMLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.gqzb.cr.R.layout.center_load_layout, LAYOUT_CENTERLOADLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.gqzb.cr.R.layout.epg_item, LAYOUT_EPGITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.gqzb.cr.R.layout.exit_layout, LAYOUT_EXITLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.gqzb.cr.R.layout.exit_layout1, LAYOUT_EXITLAYOUT1);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.gqzb.cr.R.layout.kind_item, LAYOUT_KINDITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.gqzb.cr.R.layout.left_anim_layout, LAYOUT_LEFTANIMLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.gqzb.cr.R.layout.list_layout, LAYOUT_LISTLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.gqzb.cr.R.layout.live_loading, LAYOUT_LIVELOADING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.gqzb.cr.R.layout.login_layout, LAYOUT_LOGINLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.gqzb.cr.R.layout.my_anim, LAYOUT_MYANIM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.gqzb.cr.R.layout.scroll_text, LAYOUT_SCROLLTEXT);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Sized for its one entry, the base-adapters mapper.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // For example, R.layout.epg_item gives 3 and reaches the LAYOUT_EPGITEM branch. An id not in
    // the table gives 0, skips the switch and returns null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // Each branch compares the tag to a fixed string, so a root view with no tag is rejected
      // here before any branch runs.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_BOTTOMLAYOUT: {
          // The tag must match exactly, including the "_0" suffix. Any other tag throws
          // IllegalArgumentException, and the message carries the tag that was received.
          if ("layout/bottom_layout_0".equals(tag)) {
            return new BottomLayoutBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for bottom_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_CENTERLOADLAYOUT: {
          if ("layout/center_load_layout_0".equals(tag)) {
            return new CenterLoadLayoutBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for center_load_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_EPGITEM: {
          if ("layout/epg_item_0".equals(tag)) {
            return new EpgItemBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for epg_item is invalid. Received: " + tag);
        }
        case  LAYOUT_EXITLAYOUT: {
          if ("layout/exit_layout_0".equals(tag)) {
            return new ExitLayoutBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for exit_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_EXITLAYOUT1: {
          if ("layout/exit_layout1_0".equals(tag)) {
            return new ExitLayout1Binding(component, view);
          }
          throw new IllegalArgumentException("The tag for exit_layout1 is invalid. Received: " + tag);
        }
        case  LAYOUT_KINDITEM: {
          if ("layout/kind_item_0".equals(tag)) {
            return new KindItemBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for kind_item is invalid. Received: " + tag);
        }
        case  LAYOUT_LEFTANIMLAYOUT: {
          if ("layout/left_anim_layout_0".equals(tag)) {
            return new LeftAnimLayoutBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for left_anim_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_LISTLAYOUT: {
          if ("layout/list_layout_0".equals(tag)) {
            return new ListLayoutBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for list_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_LIVELOADING: {
          if ("layout/live_loading_0".equals(tag)) {
            return new LiveLoadingBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for live_loading is invalid. Received: " + tag);
        }
        case  LAYOUT_LOGINLAYOUT: {
          if ("layout/login_layout_0".equals(tag)) {
            return new LoadTextBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for login_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_MYANIM: {
          if ("layout/my_anim_0".equals(tag)) {
            // This binding's constructor takes an array of root views, so the single view is
            // wrapped in a one-element array.
            return new LoginUiBinding(component, new View[]{view});
          }
          throw new IllegalArgumentException("The tag for my_anim is invalid. Received: " + tag);
        }
        case  LAYOUT_SCROLLTEXT: {
          if ("layout/scroll_text_0".equals(tag)) {
            return new ScrollTextBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for scroll_text is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag returns 0, the same result as a tag that is not in the table.
    if (tag == null) {
      return 0;
    }
    // Reading sKeys here is the first use of InnerLayoutIdLookup, so the JVM initializes that
    // class and fills its map at this point.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal != null ? tmpVal : 0;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // This overload handles layouts that bind several root views. A null or empty array returns
    // null before any lookup, and only the tag on views[0] is checked.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Only my_anim has a branch here. Any other known layout id leaves the switch and returns
      // null.
      switch(localizedLayoutId) {
        case  LAYOUT_MYANIM: {
          if ("layout/my_anim_0".equals(tag)) {
            return new LoginUiBinding(component, views);
          }
          throw new IllegalArgumentException("The tag for my_anim is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray.get returns null for any id that has no entry. Only id 0 is present, so every
    // other id gives null.
    return InnerBrLookup.sKeys.get(localId);
  }

  /**
   * Holds the binding-id names. As a nested static class, it is initialized only on first access.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(1);

    static {
      // Id 0 maps to the name "_all".
      sKeys.put(0, "_all");
    }
  }

  private static class InnerLayoutIdLookup {
    /**
     * Sized for the twelve tag strings, each of which maps back to the layout id used in
     * INTERNAL_LAYOUT_ID_LOOKUP.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(12);

    static {
      sKeys.put("layout/bottom_layout_0", com.gqzb.cr.R.layout.bottom_layout);
      sKeys.put("layout/center_load_layout_0", com.gqzb.cr.R.layout.center_load_layout);
      sKeys.put("layout/epg_item_0", com.gqzb.cr.R.layout.epg_item);
      sKeys.put("layout/exit_layout_0", com.gqzb.cr.R.layout.exit_layout);
      sKeys.put("layout/exit_layout1_0", com.gqzb.cr.R.layout.exit_layout1);
      sKeys.put("layout/kind_item_0", com.gqzb.cr.R.layout.kind_item);
      sKeys.put("layout/left_anim_layout_0", com.gqzb.cr.R.layout.left_anim_layout);
      sKeys.put("layout/list_layout_0", com.gqzb.cr.R.layout.list_layout);
      sKeys.put("layout/live_loading_0", com.gqzb.cr.R.layout.live_loading);
      sKeys.put("layout/login_layout_0", com.gqzb.cr.R.layout.login_layout);
      sKeys.put("layout/my_anim_0", com.gqzb.cr.R.layout.my_anim);
      sKeys.put("layout/scroll_text_0", com.gqzb.cr.R.layout.scroll_text);
    }
  }
}
