package charting;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A parameter of a chart study (an indicator): its name and its value as text. A choice parameter takes one of
 * its choices; a number parameter a number between a least and a most value, in steps.
 */
public abstract class StudyParameter {
    private final String m_name;
    private String m_value;

    protected StudyParameter(String name, String value) {
        m_name = name;
        m_value = value;
    }

    public String getName() {
        return m_name;
    }

    public String getValue() {
        return m_value;
    }

    public void setValue(String value) {
        m_value = value;
    }

    /** The choices a parameter may take. */
    public static class Choices {
        private final String[] m_values;

        public Choices(String[] values) {
            m_values = values;
        }

        public String[] values() {
            return m_values.clone();
        }
    }

    /** A parameter that takes one of its choices (per parameter name). */
    public static class ChoiceParameter extends StudyParameter {
        private final Map<String, Choices> m_choices = new LinkedHashMap<>();

        public ChoiceParameter(String name, String value, String[] choices) {
            super(name, value);
            m_choices.put(name, new Choices(choices));
        }

        public Choices getChoices(String name) {
            Choices choices = m_choices.get(name);
            return choices != null ? choices : new Choices(new String[0]);
        }

        /** The place of the parameter's value among its choices, -1 when it is none of them. */
        public int indexOf(String name) {
            return Arrays.asList(getChoices(name).values()).indexOf(getValue());
        }
    }

    /** A number parameter between the least and the most value, in steps. */
    public static class DoubleParameter extends StudyParameter {
        private final double m_min;
        private final double m_max;
        private final double m_step;

        public DoubleParameter(String name, double value, double min, double max, double step) {
            super(name, String.valueOf(value));
            m_min = min;
            m_max = max;
            m_step = step;
        }

        public double getMin() {
            return m_min;
        }

        public double getMax() {
            return m_max;
        }

        public double getStep() {
            return m_step;
        }

        /** Takes the text of a number within the range; throws on another text. */
        @Override
        public void setValue(String value) {
            double number = Double.parseDouble(value);
            if (number < m_min || number > m_max) {
                throw new IllegalArgumentException(value + " is outside " + m_min + ".." + m_max);
            }
            super.setValue(value);
        }
    }
}
