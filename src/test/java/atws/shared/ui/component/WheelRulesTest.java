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
}
