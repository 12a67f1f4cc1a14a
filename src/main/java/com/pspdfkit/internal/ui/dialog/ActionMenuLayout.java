package com.pspdfkit.internal.ui.dialog;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.ColorInt;
import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pspdfkit.R;
import com.pspdfkit.internal.ui.dialog.utils.DialogTitleView;
import com.pspdfkit.internal.ui.dialog.utils.ModalDialogStyle;
import com.pspdfkit.internal.utilities.ThemeUtils;
import com.pspdfkit.internal.utilities.ViewUtils;
import com.pspdfkit.internal.views.utils.recyclerview.AutoSpanGridLayoutManager;
import com.pspdfkit.ui.actionmenu.ActionMenuItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog layout with title, fixed menu items and a standard list of menu items below. The standard list can be scrolled to see
 * further items.
 */
class ActionMenuLayout extends FrameLayout {

  /** Minimum width for menu items in the menu grid. */
  public static final int MENU_ITEM_WIDTH_DP = 120;
  private static final int MIN_GRID_COLUMNS = 3;
  public static final int[] ATTRS = R.styleable.pspdf__ActionMenu;
  public static final int DEF_STYLE_ATTR = R.attr.pspdf__actionMenuStyle;
  public static final int DEF_STYLE_RES = R.style.PSPDFKit_ActionMenu;

  /** The RecyclerView that displays the fixed menu items.. */
  @NonNull private RecyclerView fixedMenuList;
  /** The RecyclerView that displays the standard menu items.. */
  @NonNull private RecyclerView standardMenuList;

  /** The adapter for fixed menu items. */
  @NonNull private ActionMenuAdapter fixedMenuListAdapter;
  /** The adapter for standard menu items. */
  @NonNull private ActionMenuAdapter standardMenuListAdapter;

  /** Title of the current menu. */
  @NonNull private DialogTitleView menuTitle;

  /** Background color. */
  @ColorInt public int backgroundColor;
  /** Color of labels below menu items. */
  @ColorInt public int labelColor;
  /** Background color of the panel holding the list of fixed actions. */
  @ColorInt public int fixedActionsPanelBackgroundColor;
  /** Color of the background of fixed actions icons */
  @ColorInt public int fixedActionsIconBackgroundColor;
  /** Original action menu dialog that holds this layout. */
  @NonNull
  private final ActionMenuDialog parent;

  public ActionMenuLayout(@NonNull final ActionMenuDialog parent) {
    // The theme is resolved before super() runs, so getTheme() must be static and must take the
    // dialog's context.
    super(new ContextThemeWrapper(parent.getContext(), getTheme(parent.getContext())));
    this.parent = parent;
    init();
  }

  /** Prepares the adapter listener that forwards the callbacks to handle clicks specific to this layout. */
  @NonNull
  private ActionMenuAdapter.ActionMenuAdapterListener getActionMenuLayoutListener() {
    return new ActionMenuAdapter.ActionMenuAdapterListener() {

      @Override
      public void onItemClick(@NonNull ActionMenuItem menuItem) {
        parent.onItemClick(menuItem);
      }

      @Override
      public boolean onItemLongClick(@NonNull ActionMenuItem menuItem) {
        return parent.onItemLongClick(menuItem);
      }
    };
  }

  @StyleRes
  private static int getTheme(@NonNull Context context) {
    return ThemeUtils.getThemeResourceId(context, ActionMenuLayout.DEF_STYLE_ATTR, ActionMenuLayout.DEF_STYLE_RES);
  }

  /** Prepares the dialog layout and tints the components. */
  private void init() {
    // Inflate the layout into this instance.
    ViewGroup dialogContainer = (ViewGroup) LayoutInflater.from(getContext())
        .inflate(R.layout.pspdf__action_menu_layout, this, false);
    // These explicit params replace the ones built from the XML root, so the container always
    // fills this layout.
    addView(dialogContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

    // The colors must be read before the prepare steps below, because the adapters and backgrounds
    // use them.
    TypedArray themeAttributes = ActionMenuDialog.getActionMenuStyle(getContext());
    backgroundColor = themeAttributes.getColor(R.styleable.pspdf__ActionMenu_pspdf__backgroundColor, Color.WHITE);
    labelColor = themeAttributes.getColor(R.styleable.pspdf__ActionMenu_pspdf__labelColor, ContextCompat.getColor(getContext(), R.color.pspdf__action_menu_label_color));
    fixedActionsPanelBackgroundColor =
        themeAttributes.getColor(
            R.styleable.pspdf__ActionMenu_pspdf__fixedActionsPanelBackgroundColor,
            ContextCompat.getColor(getContext(), R.color.pspdf__action_menu_fixed_items_background));
    fixedActionsIconBackgroundColor =
        themeAttributes.getColor(
            R.styleable.pspdf__ActionMenu_pspdf__fixedActionsIconBackground,
            ThemeUtils.getThemeColor(getContext(), androidx.appcompat.R.attr.colorPrimary, R.color.pspdf__color));
    // Recycle only after the last read from the attributes.
    themeAttributes.recycle();

    // Add the menu title.
    prepareShareLabel(dialogContainer);
    // Lay out fixed menu items.
    prepareFixedMenuItemsLayout(dialogContainer);
    // Lay out standard share items.
    prepareShareList(dialogContainer);

    setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    setFitsSystemWindows(true);
  }

  private void prepareFixedMenuItemsLayout(@NonNull View dialogView) {
    // Create the menu list adapter with colors from the layout.
    fixedMenuListAdapter = new ActionMenuAdapter(getActionMenuLayoutListener(), fixedActionsIconBackgroundColor, labelColor);
    // Configure the menu list recycler view.
    fixedMenuList = configureRecyclerView(dialogView, R.id.pspdf__fixed_menu_recycler_view, fixedMenuListAdapter);
    fixedMenuList.setBackgroundColor(fixedActionsPanelBackgroundColor);
  }

  /**
   * Configure properties of the recycler view.
   *
   * @param dialogView Dialog view that holds recycler view instances.
   * @param recyclerViewId Identifier of the recycler view that should be configured.
   * @param adapter Data set adapter that will be used to populate the data for the recycler view.
   */
  @NonNull
  private RecyclerView configureRecyclerView(@NonNull View dialogView, @IdRes int recyclerViewId, @NonNull ActionMenuAdapter adapter) {
    RecyclerView list = dialogView.findViewById(recyclerViewId);
    // Keeps this list's scrolling from being dispatched to nested-scrolling parents.
    list.setNestedScrollingEnabled(false);
    // Passes at least 3 columns and the 120 dp item width converted to pixels.
    AutoSpanGridLayoutManager layoutManager = new AutoSpanGridLayoutManager(getContext(), MIN_GRID_COLUMNS, ViewUtils.dpToPx(getContext(), MENU_ITEM_WIDTH_DP));
    list.setLayoutManager(layoutManager);
    list.setAdapter(adapter);
    return list;
  }

  /**
   * Displays the menu title.
   *
   * @param dialogView View of the shown dialog where we should hook the title.
   */
  private void prepareShareLabel(@NonNull ViewGroup dialogView) {
    // Read before the title is built, because both the title view and the corner radius below come
    // from this style.
    final ModalDialogStyle titleSocketStyle = new ModalDialogStyle(getContext());

    // Prepare the view for the title.
    menuTitle = new DialogTitleView(getContext(), titleSocketStyle);

    // Padding for shadow + radius.
    final int titlePadding = titleSocketStyle.getCornerRadius() + 2;
    // Index 0 puts the title before the inflated children, so it sits above both lists.
    dialogView.addView(menuTitle, 0);
    menuTitle.setTitle(R.string.pspdf__share);

    ViewUtils
        .setRoundedCornersBackground(dialogView, backgroundColor,
            new float[] {titlePadding, titlePadding, titlePadding, titlePadding, 0, 0, 0, 0});
  }

  private void prepareShareList(@NonNull View dialogView) {
    // An icon background color of 0 leaves the standard items without the circle used for fixed
    // actions.
    standardMenuListAdapter = new ActionMenuAdapter(getActionMenuLayoutListener(), 0, labelColor);
    standardMenuList = configureRecyclerView(dialogView, R.id.pspdf__standard_menu_recycler_view, standardMenuListAdapter);
  }

  private void setFixedMenuItems(@NonNull final List<ActionMenuItem> items) {
    fixedMenuListAdapter.setItems(items);
    // An empty list is hidden with GONE so that it takes no space.
    fixedMenuList.setVisibility(items.isEmpty() ? View.GONE : View.VISIBLE);
  }

  private void setStandardMenuItems(@NonNull final List<ActionMenuItem> items) {
    standardMenuListAdapter.setItems(items);
    standardMenuList.setVisibility(items.isEmpty() ? View.GONE : View.VISIBLE);
  }

  public int getTitleHeight() {
    // Reports 0 once setTitle(null) has hidden the title.
    return (menuTitle.getVisibility() == View.VISIBLE) ? menuTitle.getTitleHeight() : 0;
  }

  /**
   * Keeps the input order within each group. Any type other than FIXED goes to the standard list,
   * and an empty input hides both lists.
   */
  public void setMenuItems(@NonNull List<ActionMenuItem> items) {
    List<ActionMenuItem> fixedMenuItems = new ArrayList<>();
    List<ActionMenuItem> standardMenuItems = new ArrayList<>();

    for (ActionMenuItem item : items) {
      if (item.getItemType() == ActionMenuItem.MenuItemType.FIXED) {
        fixedMenuItems.add(item);
      } else {
        standardMenuItems.add(item);
      }
    }
    setFixedMenuItems(fixedMenuItems);
    setStandardMenuItems(standardMenuItems);
  }

  public void setTitle(@Nullable String title) {
    // Null hides the title and leaves the old text in place. An empty string still shows the
    // title.
    if (title == null) {
      menuTitle.setVisibility(View.GONE);
    } else {
      menuTitle.setVisibility(View.VISIBLE);
      menuTitle.setTitle(title);
    }
  }
}
