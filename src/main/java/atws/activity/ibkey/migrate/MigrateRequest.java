package atws.activity.ibkey.migrate;

/**
 * What a move of the standalone IB Key app's activation falls back to when it is given up or
 * fails (the drawer's entry).
 */
public final class MigrateRequest {

    public enum Kind {
        ENABLE_USER(MigrateController.MigrateMode.ENABLE_USER),
        RECOVERY(MigrateController.MigrateMode.RECOVERY);

        private final MigrateController.MigrateMode m_mode;

        Kind(MigrateController.MigrateMode mode) {
            m_mode = mode;
        }

        public MigrateController.MigrateMode mode() {
            return m_mode;
        }
    }

    private MigrateRequest() {
    }
}
