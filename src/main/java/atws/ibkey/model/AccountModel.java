package atws.ibkey.model;

import atws.ibkey.IbKeyErrorInfo;

/**
 * The model of enabling a user for IB Key on this phone (the enable-user screens drive it).
 */
public class AccountModel {

    /**
     * The answer to sending the activation code to a phone: the phone it went to, whether that is
     * this phone, or the error.
     */
    public static class PhoneSendResult {
        private final IbKeyErrorInfo m_error;
        private final boolean m_recipientPhone;
        private final String m_phone;

        public PhoneSendResult(IbKeyErrorInfo error, boolean recipientPhone, String phone) {
            m_error = error;
            m_recipientPhone = recipientPhone;
            m_phone = phone;
        }

        public boolean hasError() {
            return m_error != null;
        }

        public IbKeyErrorInfo getError() {
            return m_error;
        }

        public boolean isRecipientPhone() {
            return m_recipientPhone;
        }

        public String getPhone() {
            return m_phone;
        }
    }
}
