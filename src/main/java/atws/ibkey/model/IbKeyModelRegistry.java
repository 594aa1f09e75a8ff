package atws.ibkey.model;

import android.app.Activity;
import android.content.Intent;

import utils.Logger;

import atws.ibkey.IbKeyValidationResult;
import atws.ibkey.PinValidator;
import atws.ibkey.model.challenge.CredentialModel;
import atws.ibkey.model.debitcard.CardPaymentModel;
import atws.ibkey.model.debitcard.CardsModel;
import atws.shared.app.AppUtils;
import atws.shared.services.ServiceLocator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Parent of the IB Key models; gives them the rules that the PINs and amounts they take must pass.
 */
public class IbKeyModelRegistry {
    private final PinValidator pinValidator = new PinRules();
    private final Map<String, IbKeyModelBase> m_models = new HashMap<>();
    private int m_lastKey;

    public PinValidator getPinValidator() {
        return pinValidator;
    }

    /**
     * A key for a new model of the given type (the type's registered id); a screen keeps it across
     * its recreation to find its model again.
     */
    public synchronized String newKey(String modelTag) {
        return modelTag + ":" + (++m_lastKey);
    }

    /**
     * The model kept under the key, made on first use from the type the key names.
     */
    @SuppressWarnings("unchecked")
    public synchronized <T extends IbKeyModelBase> T findModel(String key) {
        IbKeyModelBase model = m_models.get(key);
        if (model == null) {
            String type = key.substring(0, key.indexOf(':'));
            if (type.equals(CredentialModel.MODEL_TAG)) {
                model = new CredentialModel(this, key);
            } else if (type.equals(AccountModel.tag)) {
                model = new AccountModel(this, key);
            } else if (type.equals(SessionModel.tag)) {
                model = new SessionModel(this, key);
            } else if (type.equals(RecoveryModel.tag)) {
                model = new RecoveryModel(this, key);
            } else if (type.equals(CardsModel.cardType)) {
                model = new CardsModel(this, key);
            } else if (type.equals(CardPaymentModel.paymentType)) {
                model = new CardPaymentModel(this, key);
            } else if (type.equals(ChangePinModel.typeId)) {
                model = new ChangePinModel(this, key);
            } else if (type.equals(CustomerVerificationModel.typeId)) {
                model = new CustomerVerificationModel(this, key);
            } else if (type.equals(MigrateModel.typeId)) {
                model = new MigrateModel(this, key);
            } else if (type.equals(QueryModel.NAME)) {
                model = new QueryModel(this, key);
            } else {
                return null;
            }
            m_models.put(key, model);
        }
        return (T) model;
    }

    /**
     * Forgets every model (a fresh start of the IB Key screens).
     */
    public synchronized void clear() {
        m_models.clear();
    }

    /**
     * The screen of the model is gone for good.
     */
    public synchronized void removeModel(String key) {
        m_models.remove(key);
    }

    public AccountModel enableUserModel(String key) {
        return findModel(key);
    }

    public RecoveryModel localDataRecoveryModel(String key) {
        return findModel(key);
    }

    public SessionModel uuidRecoveryModel(String key) {
        return findModel(key);
    }

    public CardsModel cardsModel(String key) {
        return findModel(key);
    }

    public CardPaymentModel cardPaymentModel(String key) {
        return findModel(key);
    }

    public QueryModel queryModel(String key) {
        return findModel(key);
    }

    /**
     * The models kept of the type the tag names.
     */
    public synchronized List<IbKeyModelBase> models(String modelTag) {
        List<IbKeyModelBase> models = new ArrayList<>();
        for (Map.Entry<String, IbKeyModelBase> entry : m_models.entrySet()) {
            if (entry.getKey().startsWith(modelTag + ":")) {
                models.add(entry.getValue());
            }
        }
        return models;
    }

    /**
     * The IB Key screen that answers the login's challenge on this phone; with changeDevice it
     * offers another second factor, settingsFlag tells that the login came with the settings flag.
     */
    public static Intent createChallengeIntent(String challenge, boolean changeDevice, String verifier, boolean settingsFlag, Activity activity) {
        Intent intent = new Intent(activity, ServiceLocator.getActivityClassProvider().getIbKeyChallengeActivity());
        intent.putExtra("atws.auth.challenge", challenge);
        intent.putExtra("atws.auth.verifier", verifier);
        intent.putExtra("atws.auth.second_factor.change_device", changeDevice);
        intent.putExtra("atws.auth.settings_flag", settingsFlag);
        return intent;
    }

    /**
     * The IB Key calls log their steps (debug builds or debug logging), as IbKeyModelBase's do.
     */
    public static boolean isIbKeyEnabled() {
        return Logger.isDebugEnabled() || AppUtils.isDebugMode();
    }

    /**
     * A PIN has at least 4 characters, at least one digit, and is no run such as 1234, 4321 or 1111.
     * The PIN last checked by validatePin is the one a repeated or a new PIN is compared with.
     */
    private static class PinRules implements PinValidator {
        private String lastPin;

        @Override
        public IbKeyValidationResult validatePin(String uPin) {
            lastPin = uPin;
            IbKeyValidationResult result = validateMinLength(uPin);
            if (result == IbKeyValidationResult.SUCCEED) {
                result = validateRequiresNumber(uPin);
            }
            return result == IbKeyValidationResult.SUCCEED ? validateConsecutive(uPin) : result;
        }

        @Override
        public IbKeyValidationResult validateMinLength(String uPin) {
            return uPin != null && uPin.length() >= 4 ? IbKeyValidationResult.SUCCEED : IbKeyValidationResult.ERROR_MIN_LENGTH_FOUR;
        }

        @Override
        public IbKeyValidationResult validateRequiresNumber(String uPin) {
            return uPin.matches(".*\\d.*") ? IbKeyValidationResult.SUCCEED : IbKeyValidationResult.ERROR_REQUIRES_NUMBER;
        }

        @Override
        public IbKeyValidationResult validateConsecutive(String uPin) {
            int step = uPin.length() > 1 ? uPin.charAt(1) - uPin.charAt(0) : 2;
            boolean run = Math.abs(step) <= 1;
            for (int i = 2; run && i < uPin.length(); i++) {
                run = uPin.charAt(i) - uPin.charAt(i - 1) == step;
            }
            return run ? IbKeyValidationResult.ERROR_CONSECUTIVE : IbKeyValidationResult.SUCCEED;
        }

        @Override
        public IbKeyValidationResult validatePinMatch(String uPin) {
            return uPin != null && uPin.equals(lastPin) ? IbKeyValidationResult.SUCCEED : IbKeyValidationResult.ERROR_PIN_MATCH;
        }

        @Override
        public IbKeyValidationResult validatePinShouldNotMatch(String uPin) {
            return uPin != null && uPin.equals(lastPin) ? IbKeyValidationResult.ERROR_PIN_SHOULD_NOT_MATCH : IbKeyValidationResult.SUCCEED;
        }

        @Override
        public IbKeyValidationResult checkAmount(int i) {
            return i > 0 ? IbKeyValidationResult.SUCCEED : IbKeyValidationResult.ERROR_GREATER_THAN_ZERO;
        }
    }
}
