package com.midanix.view;
import com.midanix.customizationFinder.model.CustomizationFinderRow;
import com.midanix.dbsize.model.APLDBSizeForm;
import com.midanix.escalation.model.APLEscRun;
import com.midanix.stringconverter.model.APLStringConverterID;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.value.ObservableValue;
import javafx.concurrent.Task;
import javafx.scene.control.TableColumn;

/**
 * Controller for several result tables; the static factories below hold no controller state, so
 * they can be passed as method references.
 */
public class MainOverviewController {

    // Table cell value factories: each wraps one row field in a string property

    private static ObservableValue<String> customizationTypeCellValue(
            TableColumn.CellDataFeatures<CustomizationFinderRow, String> cellData) {
        // Each call builds a new property holding the row's current value, not bound to the row,
        // so a later change to the row shows only when the table asks for the cell again.
        return new SimpleStringProperty(cellData.getValue().getCustomizationType());
    }

    private static ObservableValue<String> metaCellValue(
            TableColumn.CellDataFeatures<CustomizationFinderRow, String> cellData) {
        return new SimpleStringProperty(cellData.getValue().getMeta());
    }

    private static ObservableValue<String> lastUpdateCellValue(
            TableColumn.CellDataFeatures<CustomizationFinderRow, String> cellData) {
        return new SimpleStringProperty(cellData.getValue().getLastUpdate());
    }

    private static ObservableValue<String> dbSizeNameCellValue(
            TableColumn.CellDataFeatures<APLDBSizeForm, String> cellData) {
        return new SimpleStringProperty(cellData.getValue().getName());
    }
    private static ObservableValue<String> dbTotalSizeCellValue(
            TableColumn.CellDataFeatures<APLDBSizeForm, String> cellData) {
        return new SimpleStringProperty(cellData.getValue().getTotalSizeS());
    }
    private static ObservableValue<String> dbTCountCellValue(
            TableColumn.CellDataFeatures<APLDBSizeForm, String> cellData) {
        return new SimpleStringProperty(cellData.getValue().getTCount());
    }
    private static ObservableValue<String> dbTSizeCellValue(
            TableColumn.CellDataFeatures<APLDBSizeForm, String> cellData) {
        return new SimpleStringProperty(cellData.getValue().getTSize());
    }
    private static ObservableValue<String> dbSCountCellValue(
            TableColumn.CellDataFeatures<APLDBSizeForm, String> cellData) {
        return new SimpleStringProperty(cellData.getValue().getSCount());
    }
    private static ObservableValue<String> dbSSizeCellValue(
            TableColumn.CellDataFeatures<APLDBSizeForm, String> cellData) {
        return new SimpleStringProperty(cellData.getValue().getSSize());
    }
    private static ObservableValue<String> dbHCountCellValue(
            TableColumn.CellDataFeatures<APLDBSizeForm, String> cellData) {
        return new SimpleStringProperty(cellData.getValue().getHCount());
    }
    private static ObservableValue<String> dbHSizeCellValue(
            TableColumn.CellDataFeatures<APLDBSizeForm, String> cellData) {
        return new SimpleStringProperty(cellData.getValue().getHSize());
    }
    private static ObservableValue<String> dbBCountCellValue(
            TableColumn.CellDataFeatures<APLDBSizeForm, String> cellData) {
        return new SimpleStringProperty(cellData.getValue().getBCount());
    }
    private static ObservableValue<String> dbBSizeCellValue(
            TableColumn.CellDataFeatures<APLDBSizeForm, String> cellData) {
        return new SimpleStringProperty(cellData.getValue().getBSize());
    }
    private static ObservableValue<String> dbBCCountCellValue(
            TableColumn.CellDataFeatures<APLDBSizeForm, String> cellData) {
        return new SimpleStringProperty(cellData.getValue().getBCCount());
    }

    /**
     * Summary and detail columns for APLEscRun read the same getters for name, pool and form, so
     * the two tables always agree on those values.
     */
    private static ObservableValue<String> escRunSummaryNameCellValue(
            TableColumn.CellDataFeatures<APLEscRun, String> cellData) {
        return new SimpleStringProperty(cellData.getValue().getName());
    }

    private static ObservableValue<String> escRunSummaryPoolCellValue(
            TableColumn.CellDataFeatures<APLEscRun, String> cellData) {
        return new SimpleStringProperty(cellData.getValue().getPoolS());
    }

    private static ObservableValue<String> escRunSummaryFormCellValue(
            TableColumn.CellDataFeatures<APLEscRun, String> cellData) {
        return new SimpleStringProperty(cellData.getValue().getForm());
    }

    private static ObservableValue<String> escRunSummaryStartTimeCellValue(
            TableColumn.CellDataFeatures<APLEscRun, String> cellData) {
        return new SimpleStringProperty(cellData.getValue().getStartTimeS());
    }

    private static ObservableValue<String> escRunSummaryConflictCellValue(
            TableColumn.CellDataFeatures<APLEscRun, String> cellData) {
        // hasConflictS already returns text, so the column shows it as given rather than as a
        // boolean.
        return new SimpleStringProperty(cellData.getValue().hasConflictS());
    }

    private static ObservableValue<String> escRunDetailNameCellValue(
            TableColumn.CellDataFeatures<APLEscRun, String> cellData) {
        return new SimpleStringProperty(cellData.getValue().getName());
    }

    private static ObservableValue<String> escRunDetailPoolCellValue(
            TableColumn.CellDataFeatures<APLEscRun, String> cellData) {
        return new SimpleStringProperty(cellData.getValue().getPoolS());
    }

    private static ObservableValue<String> escRunDetailFormCellValue(
            TableColumn.CellDataFeatures<APLEscRun, String> cellData) {
        return new SimpleStringProperty(cellData.getValue().getForm());
    }

    private static ObservableValue<String> escRunDetailRecordsCellValue(
            TableColumn.CellDataFeatures<APLEscRun, String> cellData) {
        return new SimpleStringProperty(cellData.getValue().getRecordsS());
    }

    private static ObservableValue<String> escRunDetailRateCellValue(
            TableColumn.CellDataFeatures<APLEscRun, String> cellData) {
        return new SimpleStringProperty(cellData.getValue().getRate());
    }

    private static ObservableValue<String> escRunDetailStartTimeMsCellValue(
            TableColumn.CellDataFeatures<APLEscRun, String> cellData) {
        return new SimpleStringProperty(cellData.getValue().getStartTimeMS());
    }

    private static ObservableValue<String> escRunDetailEndTimeMsCellValue(
            TableColumn.CellDataFeatures<APLEscRun, String> cellData) {
        return new SimpleStringProperty(cellData.getValue().getEndTimeMS());
    }

    private static ObservableValue<String> escRunDetailDurationCellValue(
            TableColumn.CellDataFeatures<APLEscRun, String> cellData) {
        return new SimpleStringProperty(cellData.getValue().getDuration());
    }

    private static ObservableValue<String> escRunDetailNoteCellValue(
            TableColumn.CellDataFeatures<APLEscRun, String> cellData) {
        return new SimpleStringProperty(cellData.getValue().getNote());
    }

    private static ObservableValue<String> stringConverterOldValueCellValue(
            TableColumn.CellDataFeatures<APLStringConverterID, String> cellData) {
        return new SimpleStringProperty(cellData.getValue().getOldValue());
    }

    private static ObservableValue<String> stringConverterNewValueCellValue(
            TableColumn.CellDataFeatures<APLStringConverterID, String> cellData) {
        return new SimpleStringProperty(cellData.getValue().getNewValue());
    }

    /**
     * For tables whose rows are plain strings, the row itself is the cell value.
     */
    private static ObservableValue<String> stringCellValue(
            TableColumn.CellDataFeatures<String, String> cellData) {
        return new SimpleStringProperty(cellData.getValue());
    }

    /**
     * Inner rather than static, so each task holds a reference to its enclosing controller and
     * keeps it reachable while the task lives.
     */
    class StringConverterTask extends Task<Void> {
        /**
         * Fields are final so any binding or listener attached to them stays attached for the life
         * of the task; swapping in a new property would leave the old one bound.
         */
        final SimpleStringProperty currentFormName = new SimpleStringProperty();
        /**
         * A ProgressBar bound to this reads 0 as empty and 1 as full, so 0.75 fills three
         * quarters; a negative value shows it as indeterminate.
         */
        final SimpleDoubleProperty currentFormProgressBar = new SimpleDoubleProperty(0);
        final SimpleIntegerProperty currentFormRemainingEntries = new SimpleIntegerProperty(0);
        final SimpleIntegerProperty currentFormTotalEntries = new SimpleIntegerProperty(0);
        final SimpleDoubleProperty overallProgressBar = new SimpleDoubleProperty(0);
        /**
         * All counts and progress values start at 0, so bound controls show an empty state before
         * any work is reported.
         */
        final SimpleIntegerProperty overallRemainingEntries = new SimpleIntegerProperty(0);
        final SimpleIntegerProperty overallTotalEntries = new SimpleIntegerProperty(0);
        private boolean pause = false;

        @Override
        protected Void call() throws Exception {
            // Void has no instances, so null is the only value call can return.
            return null;
        }
    }

}
