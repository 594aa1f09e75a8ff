/*
 * Runs the client side of a login exchange in one of two modes, picked by the stage number in the
 * start message. Stage 0 is a nonce challenge and answer using class ids 1690 to 1693. Stage 1 is
 * a message-driven session run by an AuthSession. The AuthHost supplies the user, the UI and the
 * transport, and every outgoing packet goes through its sendData. handleAuthStart must come first,
 * since it sets the stage that handleMessage dispatches on, and stage 1 messages need the session
 * created by startXYZAuthentication. The session key, secret key and long-password flag are
 * static, shared with the static helpers such as generateToken.
 */
package com.connection.auth2;

import com.connection.auth2.AuthSession.AuthCallback;
import com.connection.auth2.AuthSession.AuthError;
import com.connection.connect.ConnectUser;
import com.connection.util.ByteBuffer;
import com.connection.util.ConnectionFailure;
import com.connection.util.FieldReader;
import utils.Logger;
import com.connection.util.Selector;
import com.connection.util.StringUtils;

import java.io.UnsupportedEncodingException;
import java.security.DigestException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Handling authentication protocol.
 */
public class AuthenticationHandler extends BaseAuthenticationHandler {

  /**
   * Callback handed to the host's selectAuthMethod; it keeps the version, parameters and pc from
   * the request so it can start a session with whatever method the host offers.
   */
  private class AuthMethodSelector implements AuthMethodCallback {

    private final BaseAuthenticationHandler.AuthParams params;
    private final int version;
    private final ByteBuffer pc;

    public AuthMethodSelector(final int version, final BaseAuthenticationHandler.AuthParams params,
                              final ByteBuffer pc) {
      this.version = version;
      this.params = params;
      this.pc = pc;
    }

    @Override
    public void onMethods(final AuthMethodMap methods) {
      // A soft token held by the host is marked for publishing before a method is chosen; its text
      // is captured first so the log shows its state before and after marking.
      final SoftToken softTokenToPublish = handlerHost.getSoftToken();
      if (softTokenToPublish != null) {
        final String trail = softTokenToPublish.toString();
        softTokenToPublish.markForPublishing();
        Logger.log(String.format("BaseAuthenticationHandler.processProtocolConfig: "
            + "Client logged with %s but Backend requested to "
            + "login with '%s', including ST to publish, new '%s'", trail, params, softTokenToPublish), true);
      }

      // Only the TST method of the offered map is used here; an empty map gives null.
      final AuthMethod am = StringUtils.isEmpty(methods) ? null : methods.getTstMethod();

      // State is reset before either branch, so a failure still leaves no half-finished
      // authentication behind.
      resetAuthState();
      setAuthReset(true);
      // With no TST method the login ends with failure code 100 instead of trying another method
      // type.
      if (am == null) {
        Logger.log("TST authentication failed locally. No downgrade to PST is possible.", true);
        notifyFailure(new ConnectionFailure(100, "", false));

      } else {
        startXYZAuthentication(version, pc, params, am);
      }
    }

    @Override
    public ConnectUser getConnectUser() {
      return handlerHost.getConnectUser();
    }
  }

  /**
   * Everything the handler needs from its owner: UI access, the user, packet sending, challenge
   * prompts, token selection, fallback methods and completion signals.
   */
  public interface AuthHost {

    public UiHandler getUiHandler();

    /**
     * Inform about password expiring in N days{@code ndays}.
     *
     * @param ndays how much days left before password expiration.
     */
    public void setPasswordExpiry(long ndays);

    public void selectAuthMethod(final AuthMethodCallback callback);


    public void sendPlainStringChallenge(final StringChallengeRequest request);

    void sendStringChallenge(StringChallengeRequest request, boolean isWWW);

    public void selectToken(TokenSelection selection);

    public void setAuthParams(AuthParams params);

    public void sendByteChallenge(final ByteChallengeRequest request);

    public void sendExtendedChallenge(final ExtendedChallengeRequest request);

    public void showError(String msg);

    public void sendData(byte[] packet);

    public boolean isReconnectAllowed();

    public ConnectUser getConnectUser();

    public String getUserName();

    public void finishAuth();

    public void completeChallenge();

    SoftToken getSoftToken();

    boolean hasFallback();

    AuthMethodMap getFallbackMethods();
  }


  /**
   * Static, so the verbose flag is shared by every handler and only gates the extra demo and paper
   * user logging.
   */
  private static boolean verbose;

  /**
   * Set from the first field of the start data; handleMessage only acts on 0 and 1 and ignores
   * other values.
   */
  private int stage;
  /**
   * Replaced by a new session on each startXYZAuthentication call; stage 1 message handling,
   * cancel and the second-factor flow all need it to be set.
   */
  private AuthSession xyzSession;

  private final AuthMessageReceiver xyzMessageParser = new AuthMessageReceiver();

  /**
   * Bridges AuthSession events to the host and UI; stage 1 outgoing messages are sent and
   * completion is decided here.
   */
  private final AuthCallback authCallback = new AuthCallback() {

    @Override
    public void onMessage(final AuthMessage msg) {
      // Each non-null message from the session is sent to the server straight away, and its flags
      // drive the progress display.
      if (msg != null) {
        findAuthMethod(msg);
        getUiHandler().setProgress(msg.getFlags());
      }
      // Messages of type 772 are sent but do not count as processed for the UI.
      if (msg != null && msg.getMessageType() != 772) {
        getUiHandler().onMessageProcessed();
      }

      // Completion is checked even for a null message, so the session's own state decides when
      // login ends.
      if (xyzSession.isCompleted()) {
        if (Logger.isDebugEnabled()) {
          Logger.debug("Authentication completed.");
        }

        if (xyzSession.isAuthenticated()) {
          // The session key and secret key go into static state, where generateToken and the token
          // type checks read them later.
          currentToken = xyzSession.getSessionKey();
          secretKey = xyzSession.getSecretKey();

          // When the session reports that a token choice is still needed, authentication continues
          // with the host's token selection and finishAuth is not called yet.
          if (xyzSession.isTokenSelectionNeeded()) {
            selectSecondFactor();
          } else {
            handlerHost.finishAuth();
          }
        } else {
          // On failure the state is reset before the host is told to finish, and the UI gets the
          // failure only after that.
          resetAuthState();

          handlerHost.finishAuth();
          getUiHandler().onAuthFailed();
        }
      }
    }

    @Override
    public void onStart() {
      getUiHandler().onLoginStarted();
    }

    @Override
    public void onDone() {
      getUiHandler().onLoginDone();
    }

    @Override
    public void onInfo(final String msg) {
      getUiHandler().showInfo(msg);

    }

    @Override
    public void onError(final AuthError error) {
      getUiHandler().showAuthError(error);
    }

    // The challenge callbacks below pass requests straight to the host, which collects the answer
    // from the user.
    @Override
    public void onByteChallenge(final ByteChallengeRequest request) {
      handlerHost.sendByteChallenge(request);
    }

    @Override
    public void onStringChallenge(final StringChallengeRequest request, final boolean isWWW) {
      handlerHost.sendStringChallenge(request, isWWW);
    }

    @Override
    public void onExtendedChallenge(final ExtendedChallengeRequest request) {
      handlerHost.sendExtendedChallenge(request);
    }

    @Override
    public void onPlainStringChallenge(StringChallengeRequest request) {
      handlerHost.sendPlainStringChallenge(request);
    }

    @Override
    public void onChallengeDone() {
      handlerHost.completeChallenge();
    }

    // An error string is logged at error level if enabled and always shown through the host.
    @Override
    public void onAuthError(final String errorString) {
      if (Logger.isErrorEnabled()) {
        Logger.error("authError: " + errorString);
      }

      handlerHost.showError(errorString);
    }

  };

  /**
   * Set once in the constructor; every UI, user and transport call goes through it.
   */
  private final AuthHost handlerHost;


  public AuthenticationHandler(final AuthHost host) {
    this.handlerHost = host;
  }

  /**
   * @return if the authentication session is set to verbose mode.
   */
  public static boolean getVerbose() {
    return verbose;
  }

  /**
   * Set the verbose mode.
   */
  public static void setVerbose(boolean v) {
    verbose = v;
  }

  /**
   * Clears the finished and succeeded flags so the same session can run a token authentication
   * after it has already completed.
   */
  private void resetSessionFlags() {
    xyzSession.setFinished(false);
    xyzSession.setSucceeded(false);
  }

  /**
   * Cancel the XYZ authentication session.
   */
  public void cancel() {
    // Needs a session to exist, which means a stage 1 start must already have run.
    xyzSession.cancel();
  }

  /**
   * Retrieve the ui handler.
   */
  private UiHandler getUiHandler() {
    return handlerHost.getUiHandler();
  }

  /**
   * Retrieve the connect user from the host.
   */
  private ConnectUser getConnectUser() {
    return handlerHost.getConnectUser();
  }

  /**
   * Retrieve the user name from the host.
   */
  private String getUserName() {
    return handlerHost.getUserName();
  }

  /**
   * Return the current session key.
   */
  public static SessionKey getCurrentToken() {
    // The static key accessors below read and write state shared by all handler instances; the
    // setters return the value just stored.
    return currentToken;
  }

  /**
   * Return currently associated session {@link ByteBuffer} key.
   */
  public static ByteBuffer getSecretKey() {
    return secretKey;
  }

  /**
   * Return if backend supports long passwords.
   */
  public static boolean isLongPwdAllowed() {
    return longPwdAllowed;
  }

  /**
   * Set session key
   */
  public static ByteBuffer setSecretKey(ByteBuffer keyToSet) {
    secretKey = keyToSet;
    return secretKey;
  }

  /**
   * Set current session token
   */
  public static SessionKey setCurrentToken(SessionKey keyToSet) {
    currentToken = keyToSet;
    return currentToken;
  }

  /**
   * Starting authentication procedure.
   */
  public void handleAuthStart(String version, String data, final Map<String, String> response) {
    AuthParams params;

    // When reconnect is not allowed, a silent auth status is reported to the UI.
    if (!handlerHost.isReconnectAllowed()) {
      Logger.warning("Interrupting authentication since reconnect is not allowed!");
      notifyAuthStatus(AuthError.SILENT);
    }

    // Start data is a list of ';'-separated fields read in order; which fields follow depends on
    // the stage and the protocol version.
    FieldReader reader = new FieldReader(data, ";");
    stage = 0;
    // Starting stage is 0 (so we are sending AUTHREQUEST by default)
    if (reader.hasNext()) {
      // A non-numeric stage field throws NumberFormatException out of this method.
      stage = Integer.parseInt(reader.next());
    }

    if (Logger.isDebugEnabled()) {
      Logger.debug("Received NS_AUTH_START: " + stage);
    }
    if (stage == 0) {
      sendAuthRequest();
    } else {
      // Retrieve version
      int v = Integer.parseInt(version);
      params = createAuthParams(v, reader, response);

      if (reader.hasNext()) {
        // The expiry field is milliseconds until expiry. Whole days are rounded up by adding one:
        // 3 days (259200000 ms) gives 4. Zero or less reports -1 (already expired). Only 14 days
        // or fewer is reported, so 20 days left says nothing.
        final long password_expire_time_ms = Long.parseLong(reader.next());
        // days left before the password expires
        final long daysLeft = password_expire_time_ms / 86400000L + 1;
        if (password_expire_time_ms <= 0) {
          handlerHost.setPasswordExpiry(-1); // already expired
        } else if (daysLeft <= 14) {
          handlerHost.setPasswordExpiry(daysLeft);
        }
      }

      long longPwdSettings = 0;
      if (v >= 18) {
        // From version 18 a numeric bitmask follows; an unparsable value is logged and leaves the
        // mask at 0, so long passwords end up restricted.
        String longPwdSettingStr = reader.next();
        try {
          longPwdSettings = Long.parseLong(longPwdSettingStr);
        } catch (NumberFormatException nfe) {
          Logger.warning("Failed to parse auth bitmask : " + longPwdSettingStr);
        }
      }
      //first bit for long pwd allowed indication
      longPwdAllowed = (longPwdSettings & 1) > 0;
      Logger.log(String.format("Long pwd is %s", isLongPwdAllowed() ? "allowed" : "restricted"), true);

      ByteBuffer pc = null;
      // From version 8 the next field is decoded into pc; if decoding fails pc stays null and
      // parsing goes on.
      if (v >= 0x08 && reader.hasNext()) {
        String sPC = reader.next();
        try {
          pc = new ByteBuffer(sPC);
        } catch (Exception e) {
          Logger.warning("Failed to decode pc:" + sPC);
        }
      }

      // Empty fields are kept from here on, for the method list, soft token type and token hash
      // fields that follow.
      reader.setKeepEmpty(true);

      // The method list is one field of comma-separated names, e.g. "a,b" gives [a, b]; a missing
      // or empty field still sets an empty list.
      if (hasMethodList(v)) {
        List<String> methodList = new LinkedList<String>();
        if (reader.hasNext()) {
          final String methodsStr = reader.next();
          if (StringUtils.isNotEmpty(methodsStr)) {
            FieldReader r = new FieldReader(methodsStr, ",");
            while (r.hasNext()) {
              methodList.add(r.next());
            }
          }
        }
        params.setMethods(methodList);
      }

      // The soft token type is read only from version 19 and the token hash only from version 22,
      // each only if a field remains.
      if (v >= 19 && reader.hasNext()) {
        final String softTokenType = reader.next();
        params.setSoftTokenType(softTokenType);
      }

      if (v >= 22 && reader.hasNext()) {
        params.setTokenHash(reader.next());
      }

      // A demo or paper user name sent by the server is stored on the connect user; the verbose
      // flag only controls whether this is logged.
      String modDemoUser = params.getDemoUser();
      String prodToPaper = params.getPaperUser();
      if (StringUtils.isNotEmpty(modDemoUser)) {
        ConnectUser connectUser = getConnectUser();
        connectUser.setDemoUser(modDemoUser);
        if (getVerbose()) {
          Logger.log(String.format("modDemoUser: In AuthenticationHandler.processProtocolParams(): "
                  + "CCP sent demoUser %s for originalUser %s",
              modDemoUser, connectUser.getOriginalUser()), true);
        }
      }
      if (StringUtils.isNotEmpty(prodToPaper)) {
        ConnectUser connectUser = getConnectUser();
        connectUser.setPaperUser(prodToPaper);
        if (getVerbose()) {
          Logger.log(String.format("mapProdToPaper: In AuthenticationHandler.processProtocolParams(): "
                  + "CCP sent paperUser %s for prodUser %s",
              prodToPaper, connectUser.getOriginalUser()), true);
        }
      }
      // The last argument is true only when the host has no fallback methods.
      processProtocolParams(v, params, pc, handlerHost.getSoftToken(), false, !handlerHost.hasFallback());
    }
  }

  /**
   * Process the protocol messages based on {@code stage} and call appropriate processing functions.
   */
  public void handleMessage(byte[] message, int length) throws UnsupportedEncodingException,
      DigestException, NoSuchAlgorithmException {
    // Stage 0 messages are parsed as challenge or result packets, stage 1 as session messages; for
    // any other stage the message is dropped.
    if (stage == 0) {
      processPacket(message, length);
    } else if (stage == 1) {
      processXYZMessage(message, length);
    }
  }

  @Override
  protected void startAuthentication(final int v, final ByteBuffer pc, final AuthParams params) {
    // The base class calls this path with no explicit method, so the method is looked up by auth
    // type below.
    startXYZAuthentication(v, pc, params, null);
  }

  protected void startXYZAuthentication(int v, ByteBuffer pc, AuthParams params, AuthMethod authMethod) {
    try {
      // Each start builds a new session; the static session key, which may be null, lets the
      // session build on an earlier login.
      xyzSession = new AuthSession(getConnectUser(), getUserName());
      xyzSession.setVersion(v);
      xyzSession.setSessionKey(getCurrentToken()); //may be null
      xyzSession.setSessionData(params.getSessionData());


      final List<AuthToken> availableTokens = params.getTokens();
      xyzSession.setTokens(availableTokens);

      int authType = params.getAuthType();
      final AuthToken methodToAuth;
      // When the session needs a token choice, the user's last token is reused if the available
      // list contains it, matched through indexOf and so by equals; otherwise DEFAULT is used.
      if (xyzSession.isTokenSelectionNeeded()) {
        final AuthToken oldToken = getConnectUser().getLastToken();
        if (oldToken != null) {
          final int index = availableTokens.indexOf(oldToken);
          if (index >= 0) {
            methodToAuth = availableTokens.get(index);
            Logger.debug(String.format("AuthenticationHandler.startXYZAuthentication with last used '%s'", oldToken));
          } else {
            Logger.warning(String.format("AuthenticationHandler.startXYZAuthentication: last used '%s' "
                + "is missing in '%s'", oldToken, availableTokens));
            methodToAuth = AuthToken.DEFAULT;
          }
          // The chosen token is written back to params, and params goes to the host after the
          // session starts.
          params.setToken(methodToAuth);
        } else {
          methodToAuth = AuthToken.DEFAULT;
        }
      } else {
        // Without a choice to make, the token already given in params is used as is.
        methodToAuth = params.getToken();
      }
      xyzSession.setTokenName(methodToAuth.getName());
      xyzSession.setTokenId(methodToAuth.getId());
      xyzSession.setTokenFlag(methodToAuth.getFlag());

      xyzSession.setAuthType(authType);

      xyzSession.setPc(pc);
      // An explicit method from the method selector or a downgrade overrides any lookup by type.
      if (authMethod != null) {
        ///
        /// A specific method was requested
        ///
        xyzSession.setAuthMethod(authMethod);

      } else if (authType != 0 && currentToken == null) {
        ///
        /// Look up a method only if none is loaded yet
        /// or the loaded one has another type
        ///
        final AuthMethod loadedMethod = xyzSession.getAuthMethod();
        AuthType type = AuthType.fromInt(authType);
        // A lookup happens only for a nonzero auth type with no current session key, and only when
        // the session has no method of that type yet.
        if (loadedMethod == null || loadedMethod.getType().getCode() != type.getCode()) {
          AuthMethodMap methodMap = getConnectUser().getAuthMethods();
          // The user's own methods are searched first; an empty map counts as having none.
          AuthMethod am = StringUtils.isEmpty(methodMap) ? null : methodMap.findByType(type);

          ///
          /// Fall back to the host's methods if the user has none for this type
          ///
          if (am == null) {
            methodMap = handlerHost.getFallbackMethods();
            am = StringUtils.isEmpty(methodMap) ? null : methodMap.findByType(type);
          }

          // Having no method, or only a hard-token method, for the type is fatal: state is reset
          // and the coding exception below is caught at the end of this method.
          if (am == null || am.getType().isHardToken()) {
            ///
            /// This is a fatal error - log-in is not possible
            ///
            resetAuthState();
            setAuthReset(true);
            throw new SessionCoding.CodingException(String.format("AuthenticationHandler."
                + "startXYZAuthentication for incoming \"%s\" FAILED \"%s\"", params, am));
          }

          xyzSession.setAuthMethod(am);
          Logger.log(String.format("AuthenticationHandler.startXYZAuthentication for incoming \"%s\" applied \"%s\"", params, am), true);
        }
      }

      // The secret key starts as pc and is replaced by the session's secret key once
      // authentication succeeds.
      secretKey = pc;

      // The session is started before the host gets the parameters, so session callbacks can
      // arrive before setAuthParams runs.
      xyzSession.start(authCallback);
      handlerHost.setAuthParams(params);

    } catch (SessionCoding.CodingException e) {
      Logger.warning(e.getMessage());
      notifyFailure(new ConnectionFailure(100, "", false));
    } catch (Exception e) {
      reportError("Failed to send AUTH_QUERY - " + e);
    }
  }

  /**
   * Send AUTHREQUEST packet to the CCP server.
   */
  private void sendAuthRequest() {
    try {
      // Stage 0 opens with class id 1690, whose payload comes from the user's request info.
      final AuthRequest req = new AuthRequest(getConnectUser().getRequestInfo());
      sendPacket(new ProtocolMessage(1690, req.getPayload()).toByteArray());
    } catch (Exception e) {
      reportError("Failed to send AuthenticationRequest - " + e);
    }
  }

  static ByteBuffer hashWithKey(final ByteBuffer k, final String operation) {
    ByteBuffer result = null;
    try {
      // SHA-1 over the encoded operation bytes followed by the encoded key; any exception is
      // logged and the method returns null.
      final MessageDigest sha = MessageDigest.getInstance("SHA-1");
      final ByteBuffer op = new ByteBuffer(1, operation.getBytes("US-ASCII"));
      sha.update(ByteEncoder.encode(op.getData()));
      sha.update(ByteEncoder.encode(k.getData()));
      result = new ByteBuffer(1, sha.digest());
    } catch (Exception e) {
      Logger.logException(e);
    }
    return result;
  }

  /**
   * Generate a token value of type {@link AuthType}.
   * @param operation - the operation this token is generated for.
   * @param type - token type
   * @return {@link ByteBuffer} that represents this token value.
   */
  public static ByteBuffer generateToken(final String operation, final AuthType type) {
    // A token can only be made for a supported type, from a current session key that has key bytes
    // and is of type SOFT_TOKEN; each failed check throws IllegalStateException.
    if (type == null || !type.isSupportedToken()) {
      throw new IllegalStateException("Unsupported token type!" + type);
    }

    final SessionKey key = currentToken;
    final ByteBuffer k = key != null ? key.getKey() : null;

    if (k == null) {
      throw new IllegalStateException("Attempt to produce " + type + " while k is empty!");
    }

    if (key.getType() != AuthType.SOFT_TOKEN) {
      throw new IllegalStateException("Attempt to generated token on wrong basis:"
          + key.getType() + " " + type);
    }

    return hashWithKey(k, operation);
  }

  /**
   * Process the packet containing AUTHENTICATION_PARAMETERS and AUTHENTICATION_RESPONSE.
   */
  private void processPacket(byte[] msg, int msgLength) {
    // Check type of packet
    final byte en[] = new byte[4];
    // Bytes 8 to 11 hold the class id, right after the 8-byte header built by wrapPacket (4
    // delimiter bytes, 4 length bytes).
    for (int j = 0; j < 4; j++) {
      en[j] = msg[j + 8];
    }
    int classID = ProtocolMessage.bytesToInt(en);
    switch (classID) {
      case 1691:
        if (Logger.isDebugEnabled()) {
          Logger.debug("Received AUTH_CHALLENGE_PACKET");
        }

        AuthChallenge challenge = new AuthChallenge();
        // Parsing starts at offset 8, past the header; a parse failure is reported and no answer
        // is sent.
        if (challenge.parse(msgLength, msg, 8)) {
          sendChallengeAnswer(challenge);
        } else {
          reportError("Parsit() failed");
        }

        break;
      case 1693:
        if (Logger.isDebugEnabled()) {
          Logger.debug("Received AUTH_RES");
        }

        // A successful result finishes authentication; otherwise the server text is shown and the
        // UI is set back to the login-started state for another try.
        AuthResult authResult = new AuthResult();
        authResult.parse(msgLength, msg, 8);
        if (authResult.isSuccess()) {
          handlerHost.finishAuth();
        } else {
          handlerHost.showError(authResult.getText());
          getUiHandler().onLoginStarted();
        }
        break;
      default:
        reportError("Received unknown class id " + classID);

    }
  }

  /**
   * Creates a challenge answer out of the challenge received and password.
   */
  private void sendChallengeAnswer(AuthChallenge challenge) {
    try {
      // retrieve nonce from AuthChallenge
      byte[] nonce = challenge.getNonce();

      // Retrieve password
      Crypto e = Crypto.getInstance();
      // The answer is digest(nonce XOR digest(password)) over the first 16 bytes, so the nonce and
      // the password digest must each hold at least 16 bytes, or the exception is reported.
      byte[] password = e.digest(getConnectUser().getPassword().getBytes());

      // Combine nonce and password bitwise
      final byte[] n = new byte[16];
      for (int j = 0; j < 16; j++) {
        n[j] = (byte) (nonce[j] ^ password[j]);
      }
      byte[] xorNP = e.digest(n);

      ChallengeAnswer answer = new ChallengeAnswer(xorNP, challenge.getChallengeId());
      sendPacket(new ProtocolMessage(1692, answer.getPayload()).toByteArray());
    } catch (Exception e) {
      reportError("Failed to send challenge answer - " + e);
    }
  }

  /**
   * Process XYZ authentication message.
   */
  private void processXYZMessage(final byte[] msg, final int msgLength) throws UnsupportedEncodingException,
      DigestException, NoSuchAlgorithmException {
    // The payload past the 8-byte header is parsed, and the message then processes itself against
    // the session using the same callback.
    final byte[] stripped = stripHeader(msg, msgLength);
    final AuthMessage am = xyzMessageParser.fromByteArray(stripped);

    if (Logger.isDebugEnabled()) {
      Logger.debug("processXYZMessage: " + am.getMessageType()
          + " protocol version: " + xyzSession.getVersion()
          + ", #" + am.getFlags());
    }
    getUiHandler().setProgress(am.getFlags());

    am.process(xyzSession, authCallback);
  }

  /**
   * Strip off the header from a packet and return the payload.
   */
  public static byte[] stripHeader(final byte[] msg, final int msgLength) {
    // msgLength must be at least 8: a 20-byte message gives a 12-byte payload.
    final byte[] stripped = new byte[msgLength - 8];
    System.arraycopy(msg, 8, stripped, 0, stripped.length);
    return stripped;
  }

  private void findAuthMethod(final AuthMessage msg) {
    try {
      // Sends one session message; send failures are reported, not thrown.
      sendPacket(msg.toByteArray());
    } catch (Exception e) {
      reportError("Failed to send XYZ message - " + e);
    }
  }

  /**
   * Hand the packet to the host to be sent out.
   */
  private void sendPacket(byte[] cmd) {
    handlerHost.sendData(cmd);
  }

  /**
   * Wrap the authentication packet with appropriate delimiters #%.
   */
  public static byte[] wrapPacket(byte[] cmd) {
    final int dataLength = cmd.length;
    // Packet layout is "#%#%", a 4-byte length, then the data; a 5-byte command becomes a 13-byte
    // packet.
    final byte[] packet = new byte[dataLength + 8];
    final byte[] header = new byte[] { '#', '%', '#', '%' };
    // packet delimiters #%
    System.arraycopy(header, 0, packet, 0, 4);
    // packet dataLength
    System.arraycopy(ProtocolMessage.intToBytes(dataLength), 0, packet, 4, 4);
    // actual data
    System.arraycopy(cmd, 0, packet, 8, dataLength);
    // return the wrapped packet
    return packet;
  }

  @Override
  protected void handleError(String message, Exception e) {
    // The exception text, if any, is appended after " - " so one failure carries both.
    String error = message + (e == null ? "" : " - " + e);
    notifyFailure(new ConnectionFailure(error));
  }

  @Override
  protected void notifyFailure(ConnectionFailure connectionFailure) {
    getUiHandler().showFailure(connectionFailure);
  }

  @Override
  protected void notifyAuthStatus(AuthError err) {
    getUiHandler().showAuthError(err);
  }

  /**
   * Select the second factor to be connected with.
   */
  public void selectSecondFactor() {
    // The host shows the session's available tokens, and the chosen one runs a token
    // authentication on the same session.
    handlerHost.selectToken(new TokenSelection(xyzSession.getAvailableTokens()) {

      @Override
      public void onSelected(final AuthToken am) {
        Logger.log("AuthenticationHandler.selectSecondFactor onSelected:" + am, true);

        xyzSession.setTokenName(am.getName());
        xyzSession.setTokenId(am.getId());
        xyzSession.setTokenFlag(am.getFlag());

        // Flags are cleared before the restart, so the completion check in authCallback waits for
        // the new run.
        resetSessionFlags();
        try {
          xyzSession.startTokenAuthentication(authCallback);
        } catch (Exception e) {
          reportError(String.format("AuthenticationHandler.selectSecondFactor"
              + "->startTokenAuthentication with %s failed.", am));
        }
      }

      @Override
      public void onUnexpected(String defOption) {
        Logger.warning(String.format("AuthenticationHandler.onResponse unexpected '%s':", defOption));
      }

      @Override
      public ByteBuffer getKey() {
        // Progress is set to 90 before the key is requested through the session and callback.
        getUiHandler().setProgress(90);
        return requestKey(xyzSession, authCallback);
      }
    });
  }

  @Override
  protected void processProtocolConfig(final int v,
                                       final AuthParams params,
                                       final ByteBuffer pc) {
    // The choice is left to the host, which reports back through AuthMethodSelector.onMethods.
    handlerHost.selectAuthMethod(new AuthMethodSelector(v, params, pc));
  }

  @Override
  protected boolean downgradeIfNeeded(final int v,
                                      final AuthParams params,
                                      final ByteBuffer pc) {
    boolean retval = false;
    AuthMethod am = selectMethod(new Selector<AuthMethodMap, AuthMethod>() {
      @Override
      public AuthMethod select(AuthMethodMap map) {
        return map.getTstMethod();
      }
    });
    // A downgrade is started only when a TST method exists and is not PC_READY; the return value
    // tells the caller whether that happened.
    if (am != null && am.getStatus().getState() != MethodStatus.State.PC_READY) {
      processProtocolConfig(v, params, pc);
      retval = true;
    }
    return retval;
  }

  @Override
  protected void downgradeToPst(final int v,
                                final AuthParams params,
                                final ByteBuffer pc) {
    downgradeAuthentication(v, params, pc, new Selector<AuthMethodMap, AuthMethod>() {
      @Override
      public AuthMethod select(AuthMethodMap tokens) {
        return tokens.getPstMethod();
      }
    }, "PST authentication failed locally. No downgrade to PST is possible.");
  }

  @Override
  protected void downgradeToSt(final int v,
                               final AuthParams params,
                               final ByteBuffer pc) {
    downgradeAuthentication(v, params, pc, new Selector<AuthMethodMap, AuthMethod>() {
      @Override
      public AuthMethod select(AuthMethodMap tokens) {
        return tokens.getStMethod();
      }
    }, "ST authentication failed locally. No ST auth is possible.");
  }

  private void downgradeAuthentication(final int v,
                                       final AuthParams params,
                                       final ByteBuffer pc,
                                       Selector<AuthMethodMap, AuthMethod> selector,
                                       final String extMsg) {
    // State is reset before the lookup, so a failed lookup also leaves no authentication state
    // behind.
    resetAuthState();
    setAuthReset(true);
    AuthMethod am = selectMethod(selector);
    if (am != null) {
      startXYZAuthentication(v, pc, params, am);
    } else {
      Logger.log(extMsg, true);
      notifyFailure(new ConnectionFailure(100, "", false));
    }
  }

  private AuthMethod selectMethod(Selector<AuthMethodMap, AuthMethod> selector) {
    AuthMethodMap methodMap = getConnectUser().getAuthMethods();
    // The selector is tried on the user's methods first; if that map is empty or yields nothing,
    // it is run once more on the host's fallback map, e.g. a PST method only the fallback has.
    AuthMethod am = selector.select(methodMap);

    if (StringUtils.isEmpty(methodMap) || am == null) {
      // if we have no select method try the host's fallback methods
      methodMap = handlerHost.getFallbackMethods();
    }
    return StringUtils.isEmpty(methodMap) ? null : selector.select(methodMap);
  }

  public void logState(String t) {
    if (xyzSession != null) {
      // Logs the session key type and its log form, or "null" when there is no key; nothing is
      // logged before a session exists.
      SessionKey key = xyzSession.getSessionKey();
      Logger.log(t + ": " + (key != null ? key.getType() + " " + SessionKey.toLogString(key.getKey()) : "null"), true);
    }
  }

  /**
   * Checks if current token is hard token. Returns true if token is set and it is hard token.
   * Otherwise false.
   * @return if hard token is used.
   */
  public static boolean isHardwareToken() {
    // Both token checks are false when no session key is set.
    return currentToken != null && currentToken.getType().isHardToken();
  }

  /**
   * Checks if current token is soft token. Returns true if token is set and it is soft token.
   * Otherwise false.
   * @return if soft token is used.
   */
  public static boolean isSoftTokenInUse() {
    return currentToken != null && currentToken.getType() == AuthType.SOFT_TOKEN;
  }
}
