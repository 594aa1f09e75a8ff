/*
 * Builds a preview request message of type "q" with PREVIEW set to 1 and a timeout of 30000, and
 * parses the server's reply. OrderPreviewResponse reads the reply's fields: only when SUCCESS is
 * not FALSE does it split the semicolon lists of amount, equity, margin and maintenance and walk
 * the repeating amount detail groups. Comments, code/text warnings and errors are read from the
 * payload either way. All lists and the map are filled once in the constructor, and callers only
 * read them.
 */
package orders.listener;

import app.order.rules.MessageRequest;
import utils.Logger;
import utils.MessageBuilder;
import utils.FixGroup;
import utils.StringList;
import messages.FixFields;
import messages.FeaturesMessage;
import messages.FixUtils;
import messages.fix.FixTags;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

public class OrderPreviewRequest extends MessageRequest {

	public OrderPreviewRequest() {
		super("q");
		init();

		add(FixTags.PREVIEW.value(1));
	}

	@Override
	public long getTimeout() {
		return 30000L;
	}

	/**
	 * Server response to order preview.
	 */
	public static class OrderPreviewResponse {

        private final List<String> amounts = new ArrayList<>();
        private final List<String> equities = new ArrayList<>();
        private final List<String> margins = new ArrayList<>();
        private final List<String> maintenances = new ArrayList<>();
        /**
         * Maps each warning code to its text from "code/text" values; a repeated code keeps the
         * last text.
         */
        private final Map<String, String> tagMessages = new HashMap<>();
        private final List<String> comments = new ArrayList<>();
        private final List<String> errors = new ArrayList<>();
        private final List<String> codes = new ArrayList<>();
        private final List<String> warnings = new ArrayList<>();
        private final List<String> notes = new ArrayList<>();

        /**
         * False for the no-argument constructor and when SUCCESS is FALSE; a null SUCCESS value
         * counts as success.
         */
        private final boolean ok;

        /**
         * A failed response with every list empty.
         */
        public OrderPreviewResponse() {
            ok = false;
        }

        public OrderPreviewResponse(FeaturesMessage msg) {
			FixFields fields = msg.getFields();

			ok = !Boolean.FALSE.equals(FixTags.SUCCESS.get(fields));
			if (ok) {
                String value = FixTags.AMOUNT.get(fields);
                if (Logger.isNotEmpty(value)) {
                    amounts.addAll(MessageBuilder.split(value, ";"));
                }

                value = FixTags.EQUITY.get(fields);
                if (Logger.isNotEmpty(value)) {
                    equities.addAll(MessageBuilder.split(value, ";"));
                }

                value = FixTags.MARGIN.get(fields);
                if (Logger.isNotEmpty(value)) {
                    margins.addAll(MessageBuilder.split(value, ";"));
                }

                value = FixTags.MAINTENANCE.get(fields);
                if (Logger.isNotEmpty(value)) {
                    maintenances.addAll(MessageBuilder.split(value, ";"));
                }

                // Each amount group carries an amount code, a warning and a note
                int amountIndex = FixTags.AMOUNT_DETAIL.getTag();
                // Groups are parsed from the raw payload from the amount detail tag on; empty
                // values are skipped per list, so codes, warnings and notes can differ in length
                // and need not line up by index.
                FixGroup amountGroup = FixUtils.parseGroups(amountIndex, msg.getPayload());
                for (int i = 0; i < amountGroup.size(); i++) {
                    FixFields group = (FixFields) amountGroup.get(i);
                    String amount = FixTags.AMOUNT_DETAIL.get(group);
                    if (Logger.isNotEmpty(amount)) {
                        codes.add(amount);
                    }

                    String warning = FixTags.WARNING.get(group);
                    if (Logger.isNotEmpty(warning)) {
                        warnings.add(warning);
                    }

                    String note = FixTags.NOTE.get(group);
                    if (Logger.isNotEmpty(note)) {
                        notes.add(note);
                    }
                }
            }

            // Runs whatever ok is, so a failed preview still reports its comments, warnings and
            // errors.
            FixFields fieldGroup = FixUtils.parseFields(msg.getPayload());
            if (!fieldGroup.isEmpty()) {
                // Parse text comments
                int commentIndex = FixTags.COMMENT.getTag();
                StringList array = fieldGroup.getValues(commentIndex);
                for (Object object : array) {
                    if (object != null) {
                        comments.add(object.toString());
                    }
                }

				// Parse code/text warnings
                int tagIndex = FixTags.TAGGED_WARNING.getTag();
                array = fieldGroup.getValues(tagIndex);
                for (int i = 0; i < array.size(); i++) {
                    String str = array.getString(i);
                    if (Logger.isNotEmpty(str)) {
                        // Example: "W1/Too large" maps W1 to "Too large"; "W1" alone or "/x"
                        // leaves no value and logs a format error; "a/b/c" keeps only a to b.
                        StringTokenizer tok = new StringTokenizer(str, "/");
                        String name = tok.nextToken();
                        String value = null;
                        if (tok.hasMoreTokens()) {
                            value = tok.nextToken();
                        }
                        if (Logger.isNotEmpty(name) && Logger.isNotEmpty(value)) {
                            tagMessages.put(name, value);
                        } else {
                            Logger.err(String.format(
                                "Wrong format in '%s' for tag '%s', code/text is expected", str, tagIndex));
                        }
                    }
                }

				// Parse errors
                array = fieldGroup.getValues(FixTags.ERROR.getTag());
                for (Object object : array) {
                    if (object != null) {
                        errors.add(object.toString());
                    }
                }
            }
        }


        public List<String> getAmounts() {
            return amounts;
        }

        public List<String> getEquities() {
            return equities;
        }

        public List<String> getMargins() {
            return margins;
        }

        public List<String> getMaintenances() {
            return maintenances;
        }

        public List<String> getErrors() {
            return errors;
        }

        public boolean isOk() {
            return ok;
        }

        public List<String> getCodes() {
            return codes;
        }

        public List<String> getWarnings() {
            return warnings;
        }

        public List<String> getNotes() {
            return notes;
        }


		@Override
		public String toString() {
			// The "Warnings" printed here are the code/text map; the codes, warnings and notes
			// lists are left out.
			StringBuilder builder = new StringBuilder("Order Preview Response(").append(ok ? "OK" : "Failed").append(") ");

			builder.append("Amount=").append(amounts).append(", ");
			builder.append("Equity=").append(equities).append(", ");
			builder.append("Margin=").append(margins).append(", ");
			builder.append("Maintenance=").append(maintenances).append(", ");
			if (!comments.isEmpty()) {
				builder.append("Comments=").append(comments).append(", ");
			}
			if (!tagMessages.isEmpty()) {
				builder.append("Warnings=").append(tagMessages).append(", ");
			}
			if (!errors.isEmpty()) {
				builder.append("Errors=").append(errors).append(", ");
			}
			return builder.toString();
		}
	}
}
