package atws.shared.ui.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class WheelRulesTest {

    /**
     * Minus goes to the step below (a whole step from an exact multiple), plus to the step above, neither below the
     * wheel's own step; zero stays only on a quantity reset.
     */
    @Test
    public void buttonsRoundToTheirStep() {
        assertEquals(100, IntegerWheelController.roundToStep(120, 50, 5));
        assertEquals(50, IntegerWheelController.roundToStep(100, 50, 5));
        assertEquals(5, IntegerWheelController.roundToStep(30, 50, 5));
        assertEquals(0, IntegerWheelController.roundToStep(50, 50, 5, true));
        assertEquals(150, IntegerWheelController.roundUpToStep(120, 50, 5));
        assertEquals(7, IntegerWheelController.parseIntOrDefault(" x ", 7));
        assertEquals(-3, IntegerWheelController.parseIntOrDefault("-3", 7));
    }

    /**
     * A range counts its ends whichever way its step runs; a value is shown at the step at or below it, and the
     * cyclic wheel wraps round its model.
     */
    @Test
    public void rangesCountTheirEndsAndWrap() {
        IntRangeWheelAdapter up = new IntRangeWheelAdapter(7, 2, 11, 1);
        assertEquals(6, up.getItemCount());
        assertEquals("7", up.getItemText(up.getCurrentItem()));
        assertNull(up.getItemText(6));
        IntRangeWheelAdapter down = new IntRangeWheelAdapter(2, -1, 1, 3);
        assertEquals(3, down.getItemCount());
        assertEquals(2, down.getValue());
        up.setValue(8);
        assertEquals(7, up.getValue());

        CyclicWheelAdapter cyclic = new CyclicWheelAdapter(2, new ArrayWheelAdapter<>(new String[] {"a", "b", "c"}));
        assertEquals(5, cyclic.getItemCount());
        assertEquals("b", cyclic.getItemText(0));
        assertEquals("a", cyclic.getItemText(2));
        cyclic.setCurrentItem(1);
        assertEquals("c", ((ArrayWheelAdapter<?>) cyclic.getDelegate()).getItemText(cyclic.getDelegate().getCurrentItem()));
    }

    /** A range given no step counts and maps its values one apart. */
    @Test
    public void rangeWithoutStepStepsByOne() {
        IntRangeWheelAdapter noStep = new IntRangeWheelAdapter(2, 0, 3, 1);
        assertEquals(3, noStep.getItemCount());
        assertEquals(2, noStep.getValue());
    }

    /** Display sizes: show all, hidden (0), then the sizes a step apart up to the largest and no further. */
    @Test
    public void specialRowsEndAtTheLargestSize() {
        SpecialValueWheelAdapter sizes = new SpecialValueWheelAdapter(0, 1, 3, 0);
        assertEquals(5, sizes.getItemCount());
        sizes.setCurrentItem(4);
        assertEquals(3, sizes.getValue());
    }
}
