/*
 * Wraps a position item as a portfolio row that cannot be expanded. Its section is looked up from
 * the position's contract id on every call, and rows that have a section are drawn as section
 * headers by the adapter.
 */
package atws.activity.exercise;

import data.portfolio.row.PortfolioRow;

import positions.PositionItem;

class OptionExerciseRow extends PortfolioRow {


    @Override
    public String toString() {
        return "OptionExerciseListRow[position=" + getPosition() + "]";
    }

    @Override
    public boolean isExpandable() {
        return false;
    }

    OptionExerciseRow(PositionItem item) {
        super(item);
    }

    ExerciseSection getSection() {
        return ExerciseSection.fromCode(getPosition().getContractId());
    }

    boolean hasSection() {
        return getSection() != null;
    }

}
