/*
 * Inflates the app's binding layouts through DataBindingUtil. The generated ViewDataBinderMapper
 * maps a layout id and root tag to a binding class. Each binding field must be the same view that
 * findViewById finds. Included layouts and ViewStubs get bindings of their own, and invalidateAll
 * posts a rebind to the main looper. The mapper is also called directly to check its error
 * messages and its null answer for layouts it does not bind.
 */
package com.minovex.databinding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.minovex.ViewDataBinderMapper;
import com.paintitfunny.colorbynumber.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Binding layouts inflated through DataBindingUtil get the binding the app's mapper names for
 * them, with their views, included layouts and stubs in place.
 */
@RunWith(RobolectricTestRunner.class)
public class DataBindingRuntimeTest {

    private static LayoutInflater inflater() {
        // Inflating with the application context is enough for these layouts.
        Context context = RuntimeEnvironment.getApplication();
        return LayoutInflater.from(context);
    }

    @Test
    public void inflatedLayoutWithImplGetsItsViewsAndIncludedTitle() {
        // With a null parent and no attaching, the root returned is the layout's own top view.
        ViewDataBinding inflated = DataBindingUtil.inflate(inflater(), R.layout.daily_item_list_artist,
                null, false);

        // The binding class comes from the mapper, not from the layout name:
        // daily_item_list_artist maps to DailyRecyclerBindingImpl.
        assertTrue(inflated instanceof DailyRecyclerBindingImpl);
        DailyRecyclerBinding binding = (DailyRecyclerBinding) inflated;
        View root = binding.getRoot();
        assertSame(root.findViewById(R.id.recyclerView), binding.recyclerView);
        // The included title is bound by its own binding, whose root sits in this layout.
        assertTrue(binding.includedTitle instanceof DailyItemTitleBindingImpl);
        // The included layout's root is the view with the includedTitle id in the outer tree.
        assertSame(root.findViewById(R.id.includedTitle), binding.includedTitle.getRoot());
        assertSame(root.findViewById(R.id.tvTitle), binding.includedTitle.tvTitle);
        assertSame(root.findViewById(R.id.btnMore), binding.includedTitle.btnMore);
        // The layout tag is consumed; the binding is found from its root afterwards.
        assertNull(root.getTag());
        assertSame(binding, DataBindingUtil.getBinding(root));
        // bind on a root that already has a binding returns that binding rather than creating a
        // second one.
        assertSame(binding, DataBindingUtil.bind(root));
    }

    @Test
    public void inflatedLayoutWithoutImplGetsItsViews() {
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        // Attaching to the parent makes the layout root the parent's first child, and the
        // binding's root is that child, not the parent.
        ViewDataBinding inflated = DataBindingUtil.inflate(inflater(),
                R.layout.activity_jigsaw_unfinished, parent, true);

        assertTrue(inflated instanceof ActivityJigsawUnfinishedBinding);
        ActivityJigsawUnfinishedBinding binding = (ActivityJigsawUnfinishedBinding) inflated;
        assertSame(parent.getChildAt(0), binding.getRoot());
        View root = binding.getRoot();
        // Field names need not match the ids: back_btn is backButton and pack_list is packList.
        assertSame(root.findViewById(R.id.back_btn), binding.backButton);
        assertSame(root.findViewById(R.id.pack_list), binding.packList);
        assertSame(root.findViewById(R.id.progressText), binding.progressText);
        assertSame(root.findViewById(R.id.unlockHint), binding.unlockHint);
        assertSame(root.findViewById(R.id.selectedView), binding.selectedView);
    }

    @Test
    public void stubInflatesIntoItsOwnBinding() {
        // The declared type is ContentLayoutBinding, while the mapper gives
        // ColorPageContentBinding for daily_item_list_head, whose root is constraintRoot.
        ContentLayoutBinding binding = DataBindingUtil.inflate(inflater(),
                R.layout.daily_item_list_head, null, false);
        assertTrue(binding instanceof ColorPageContentBinding);
        assertSame(binding.getRoot(), binding.constraintRoot);
        // Before inflation the stub proxy holds the ViewStub and no binding yet.
        assertNotNull(binding.emptyStub.getViewStub());
        assertNull(binding.emptyStub.getBinding());

        // The stub is inflated through the ViewStub itself, and the proxy then creates the binding
        // for the inflated view.
        View inflated = binding.emptyStub.getViewStub().inflate();

        assertNull("a stub inflates once", binding.emptyStub.getViewStub());
        assertSame(inflated, binding.emptyStub.getRoot());
        // The inflated stub layout gets its own LayoutDailyTimeBinding.
        assertTrue(binding.emptyStub.getBinding() instanceof LayoutDailyTimeBinding);
        assertTrue(inflated.findViewById(R.id.tv_time) instanceof TextView);
        // The other stub is untouched.
        assertNotNull(binding.errorStub.getViewStub());
    }

    @Test
    public void invalidateAllSchedulesExecuteBindings() {
        DailyItemTitleBigBinding binding = DataBindingUtil.inflate(inflater(),
                R.layout.daily_item_title_big, null, false);
        // A freshly inflated binding has pending bindings until executePendingBindings runs.
        assertTrue(binding.hasPendingBindings());

        binding.executePendingBindings();
        assertFalse(binding.hasPendingBindings());

        binding.invalidateAll();
        // invalidateAll marks everything dirty again and posts the rebind instead of running it at
        // once.
        assertTrue(binding.hasPendingBindings());
        // The rebind runs from the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(binding.hasPendingBindings());
    }

    @Test
    public void mapperRejectsAViewFromAnotherLayout() {
        ViewDataBinderMapper mapper = new ViewDataBinderMapper();
        View view = new View(RuntimeEnvironment.getApplication());
        // The tag names item_footer, so it cannot match the tag expected for daily_item_title. The
        // message names the expected layout and the received tag.
        view.setTag("layout/item_footer_0");
        try {
            mapper.getDataBinder(null, view, R.layout.daily_item_title);
            fail("a wrong tag must not give a binding");
        } catch (IllegalArgumentException e) {
            assertEquals("The tag for daily_item_title is invalid. Received: layout/item_footer_0",
                    e.getMessage());
        }
    }

    @Test
    public void mapperNeedsATagAndIgnoresOtherLayouts() {
        ViewDataBinderMapper mapper = new ViewDataBinderMapper();
        View untagged = new View(RuntimeEnvironment.getApplication());
        try {
            // item_footer is a layout the mapper binds, so an untagged view throws with this
            // message instead of giving null.
            mapper.getDataBinder(null, untagged, R.layout.item_footer);
            fail("an untagged view of a binding layout must be refused");
        } catch (RuntimeException e) {
            assertEquals("view must have a tag", e.getMessage());
        }
        // A layout the mapper does not bind gives no binding, and DataBindingUtil refuses its view.
        assertNull(mapper.getDataBinder(null, untagged, R.layout.toast_small));
        try {
            // DataBindingUtil.bind throws IllegalArgumentException for a view with no layout tag.
            DataBindingUtil.bind(untagged);
            fail("a view without a layout tag is no binding layout");
        } catch (IllegalArgumentException expected) {
            // expected
        }
    }
}
