/*
 * Places stamp annotations. A tap on the page is converted to a PDF point, which is either used
 * directly with the only configured stamp or offered to a stamp picker dialog. The stamp list and
 * the tap point reach the dialog through an activity-scoped view model, and the dialog reports
 * back through onStampPicked. Re-entering the mode on the same page reattaches a dialog that is
 * still shown and recovers its tap point. A chosen stamp is sized, kept on the page and handed to
 * the base class to be added; a custom choice opens the dialog's custom stamp creator instead.
 */
package com.pspdfkit.internal.views.page.handler;

import android.graphics.PointF;
import android.graphics.RectF;

import androidx.activity.ComponentActivity;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.StampAnnotation;
import com.pspdfkit.annotations.configuration.AnnotationConfigurationRegistry;
import com.pspdfkit.annotations.configuration.StampAnnotationConfiguration;
import com.pspdfkit.annotations.stamps.PredefinedStampType;
import com.pspdfkit.annotations.stamps.StampPickerItem;
import com.pspdfkit.internal.specialMode.handler.AnnotationCreationSpecialModeHandler;
import com.pspdfkit.internal.ui.dialog.stamps.StampData;
import com.pspdfkit.internal.ui.dialog.stamps.StampPickerDialog;
import com.pspdfkit.internal.ui.dialog.stamps.StampPickerViewmodel;
import com.pspdfkit.internal.utilities.DrawingUtils;
import com.pspdfkit.internal.utilities.MathUtils;
import com.pspdfkit.internal.utilities.TransformationUtils;
import com.pspdfkit.internal.views.page.SpecialModeView;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant;
import com.pspdfkit.utils.Size;

import java.util.Collections;
import java.util.List;

public class StampAnnotationModeHandler extends BaseStampAnnotationModeHandler implements StampPickerDialog.StampPickerDialogListener {

    @NonNull
    private final AnnotationConfigurationRegistry annotationConfiguration;

    /**
     * Tap position in PDF coordinates; picks are ignored while it is null.
     */
    @Nullable
    private PointF touchPoint;

    @Nullable
    private StampPickerDialog stampPickerDialog;

    private static final String EMPTY = "";

    private final StampPickerViewmodel stampPickerViewmodel;

    public StampAnnotationModeHandler(@NonNull AnnotationCreationSpecialModeHandler handler, @NonNull AnnotationToolVariant variant) {
        super(handler, variant);
        this.annotationConfiguration = handler.getFragment().getAnnotationConfiguration();
        // The view model is scoped to the activity, so the handler's context must be a
        // ComponentActivity or this cast throws.
        stampPickerViewmodel = new ViewModelProvider((ComponentActivity) context, StampPickerViewmodel.Companion.getFactory())
              .get(StampPickerViewmodel.class);
    }

    @Override
    public void onEnterMode(@NonNull SpecialModeView parentView) {
        super.onEnterMode(parentView);

        // Check if a stamp picker dialog for this page is already present.
        final StampPickerDialog dialog = StampPickerDialog.findFragment(handler.getFragment().getParentFragmentManager());
        if (dialog != null && dialog.getPageIndex() == pageIndex) {
            // Try to restore the dialog.
            stampPickerDialog = StampPickerDialog.restore(handler.getFragment().getParentFragmentManager(), this);
            // The recovered tap point lets a pick from the restored dialog still place the stamp.
            if (stampPickerDialog != null) {
                touchPoint = stampPickerDialog.getTouchPoint();
            }
        }
    }

    @Override
    public void finishStampEditor(boolean save) {
        super.finishStampEditor(save);
        // Dismisses the picker once the base class has finished the editor.
        if (stampPickerDialog != null) {
            stampPickerDialog.dismiss();
        }
    }

    @Override
    public void startStampEditor(float viewX, float viewY) {
        // Ignored unless the stamp tool is the active one.
        if (handler.getActiveAnnotationTool() != AnnotationTool.STAMP) {
            return;
        }

        touchPoint = new PointF(viewX, viewY);
        // Converted in place, so the stored point is in PDF coordinates from here on.
        TransformationUtils.convertViewPointToPdfPoint(touchPoint, pageLayout.getPdfToViewTransformation(null));
        showStampPickerDialog();
    }

    @NonNull
    private List<StampPickerItem> buildSupportedStampsList() {
        final StampAnnotationConfiguration config = annotationConfiguration.get(AnnotationType.STAMP, StampAnnotationConfiguration.class);
        // With no stamp configuration the list is empty, and the picker is then still shown with
        // nothing to choose.
        if (config == null) {
            return Collections.emptyList();
        } else {
            return config.getStampsForPicker();
        }
    }

    private void createStampAnnotation(@NonNull PointF pdfPoint, @NonNull StampPickerItem stampPickerItem) {
        final Size pageSize = document.getPageSize(pageIndex);

        // Each side is kept between 32 and the page's size on that axis; e.g. a default width of
        // 300 on a 200-wide page becomes 200, and a default of 10 becomes 32.
        final float stampWidth = MathUtils.clamp(stampPickerItem.getDefaultPdfWidth(), 32, pageSize.width);
        final float stampHeight = MathUtils.clamp(stampPickerItem.getDefaultPdfHeight(), 32, pageSize.height);
        final RectF stampRect = DrawingUtils.createPdfRectAroundPoint(pdfPoint.x, pdfPoint.y, stampWidth, stampHeight);
        // Keeps the stamp within the page; the bounds rect is in PDF orientation, with its top at
        // the page height and its bottom at 0.
        DrawingUtils.clampPdfRectToRect(stampRect, new RectF(0, pageSize.height, pageSize.width, 0));

        final StampAnnotation stampAnnotation = stampPickerItem.createStampAnnotation(pageIndex);
        stampAnnotation.setBoundingBox(stampRect);
        // Rotation is reset to 0 using the final rect size.
        stampAnnotation.setRotation(0, new Size(stampRect.width(), stampRect.height()));

        handler.applyAnnotationDefaults(stampAnnotation);

        addStampAnnotationToDocument(stampAnnotation);
    }

    private void showStampPickerDialog() {
        final List<StampPickerItem> supportedStamps = buildSupportedStampsList();

        // When there's only one stamp available we can simply use it directly without letting the user pick one.
        if (supportedStamps.size() == 1) {
            final StampPickerItem stampToPick = supportedStamps.get(0);
            onStampPicked(stampToPick, false);
            return;
        }

        // The data is published to the view model before the dialog is shown.
        stampPickerViewmodel.updateStampData(new StampData(supportedStamps, touchPoint, pageIndex, false));
        stampPickerDialog = StampPickerDialog.show(handler.getFragment().getParentFragmentManager(), this);
    }

    @NonNull
    @Override
    public AnnotationTool getAnnotationTool() {
        return AnnotationTool.STAMP;
    }

    @NonNull
    @Override
    public PageModeHandlerType getPageModeHandlerType() {
        return PageModeHandlerType.STAMP_ANNOTATIONS;
    }

    @Override
    public void onStampPicked(@NonNull StampPickerItem stampPickerItem, boolean custom) {
        if (custom) {
            // Builds a custom stamp that keeps the picked subtitle and default size and uses a
            // fixed text color; it goes to the dialog's custom stamp creator instead of being
            // placed, and is dropped if no dialog is attached.
            StampPickerItem customStamp = StampPickerItem.fromPredefinedType(context, PredefinedStampType.CUSTOM)
                  .withTitle(EMPTY)
                  .withSubtitle(stampPickerItem.getSubtitle())
                  .withSize(stampPickerItem.getDefaultPdfWidth(), stampPickerItem.getDefaultPdfHeight())
                  .withTextColor(0xff141b4f)
                  .build();
            updateCustomStamp(customStamp);
            return;
        }
        if (touchPoint != null) {
            createStampAnnotation(touchPoint, stampPickerItem);
        }
    }

    private void updateCustomStamp(StampPickerItem customStamp) {
        if (stampPickerDialog != null) {
            stampPickerDialog.setCustomStamp(customStamp);
            stampPickerDialog.showCustomStampCreator();
        }
    }
}
