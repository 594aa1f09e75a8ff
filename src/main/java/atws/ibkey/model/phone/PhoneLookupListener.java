package atws.ibkey.model.phone;

import AlvoVik.SecondFactorType;

import android.graphics.Bitmap;

import atws.ibkey.model.AccountModel;

import com.connection.auth2.AuthToken;

import java.util.ArrayList;

/**
 * Implementers must also handle onSuccess and onFailure from PhoneResultListener.
 */
public interface PhoneLookupListener extends PhoneResultListener {

    void onNumbersLoaded(ArrayList<AuthToken> data);

    /**
     * The photo is keyed by both the factor type and the uid.
     */
    void onPhotoLoaded(SecondFactorType type, String uid, Bitmap photo);

    void onStatusReceived(AccountModel.PhoneSendResult result);

    /**
     * The login asks for this second factor (info: its challenge, if any).
     */
    void loginSecondFactor(SecondFactorType type, String info, Bitmap bitmap);
}
