/*
 * Runs a connection as a state machine: the constructor installs an IDLE CloudGameStateImpl
 * through setState, and the open, failure, response, close and app-state callbacks all forward to
 * whichever state is current. setState is how states change. It records the outgoing non-idle
 * status in the meta, replays the latest app state to the new state and then activates it. attach
 * launches a websocket with a listener that passes pings and pongs on to the caller. Each method
 * first asks PatchProxy, and a non-null result skips the body.
 */
package jaldalix.optional.cloudgame;

import android.os.Handler;

import com.bytedance.common.utility.Logger;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.volcengine.zeus.transform.ZeusTransformUtils;

import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.Response;

/**
 * Delegates each connection callback to the current CloudGameState, IDLE from the start.
 */
public class CloudGameConnection extends BaseConnection<ConnectionMeta> {

  public static ChangeQuickRedirect changeQuickRedirect;
  /**
   * Event methods call this without a null check, so they rely on the constructor having set the
   * first state.
   */
  private CloudGameState currentState;
  private AtomicBoolean paused = new AtomicBoolean(false);
  /**
   * Null until the first updateAppState; kept so a state installed later by setState is told the
   * latest app state.
   */
  private AppState appState;

  public CloudGameConnection(ConnectionMeta meta) {
    super(meta);
    // Here currentState and appState are still null, so nothing is written to the meta and the
    // IDLE state starts with STATE_BACKGROUND.
    setState(new CloudGameStateImpl(this, ConnectionStatus.IDLE));
  }

  @Override
  public void attach(final ReactListener listener, Handler netHandler) {
    if (PatchProxy.proxy(new Object[]{listener, netHandler}, this, changeQuickRedirect, false,
        "fe51cb694c339c22bed779a0d2112df8") != null) {
      return;
    }
    // Wrapped once and captured by the anonymous listener below, which forwards to it.
    final ReactListener wrappedListener = (ReactListener) ZeusTransformUtils
        .wrapperContextForParams(
            listener, ReactListener.class, "jaldalix.plugin.cloudgame");
    new CloudWebSocketLauncher().launch(new ReactListener() {
      @Override
      public void onPongReceived() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false,
            "732fe0dd448f7b330b6fd5fac43f37c5") != null) {
          return;
        }
        wrappedListener.onPongReceived();
        // Ends the monitoring that onOpen starts, once a pong confirms the link.
        ConnectionMonitor.getInstance().onStop();
      }

      @Override
      public void onPingSent() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false,
            "72537a22c474225c2472dc43aaf73646") != null) {
          return;
        }
        wrappedListener.onPingSent();
      }
    }, this, (ConnectionMeta) ZeusTransformUtils
        .preCheckCast(
            meta, ConnectionMeta.class, "jaldalix.plugin.cloudgame"), netHandler);
  }

  @Override
  public void onOpen() {
    if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false,
        "719fd1f76f7e7795d344e1bc38ffe265") != null) {
      return;
    }
    currentState.onOpen();
    // The state handles the open before the monitor is started.
    ConnectionMonitor.getInstance().onStart();
  }

  @Override
  public void onFailure() {
    if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false,
        "cd482155645974af8babf304272fa142") != null) {
      return;
    }
    paused.set(true);
    currentState.onFailure();
  }

  @Override
  public void updateAppState(AppState currentAppState) {
    if (PatchProxy.proxy(new Object[]{currentAppState}, this, changeQuickRedirect, false,
        "1c68bb75f4e6fa330b2d76e7308f0f2c") != null) {
      return;
    }
    Logger.d("WsChannelSdk_ok",
        "update current appstate: " + currentAppState + " " + currentState + " " + Thread
            .currentThread().getName());
    // Stored before delegating, so setState can replay it to a state installed later.
    this.appState = currentAppState;
    currentState.onStateChanged(currentAppState);
  }

  @Override
  public void onResponse(Response response) {
    if (PatchProxy.proxy(new Object[]{response}, this, changeQuickRedirect, false,
        "03e58299782f3723737ee19980f0e378") != null) {
      return;
    }
    currentState.onResponse(response);
  }

  @Override
  public void onClose() {
    if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false,
        "38479dd26f4dfcc9a334930fb0aff15d") != null) {
      return;
    }
    currentState.onClose();
  }

  // Switches to a new state, reporting the previous non-idle status to the meta.
  void setState(CloudGameState state) {
    if (PatchProxy.proxy(new Object[]{state}, this, changeQuickRedirect, false,
        "2cc4cc8ee027c331c4bb5c67fd38b33f") != null) {
      return;
    }
    CloudGameState wrappedState = (CloudGameState) ZeusTransformUtils
        .wrapperContextForParams(
            state, CloudGameState.class, "jaldalix.plugin.cloudgame");
    // For example, going from IDLE to a new state records nothing, while going from a non-idle
    // status X to Y stores X as the meta's previous state.
    if (currentState != null
        && currentState.getStatus() != ConnectionStatus.IDLE) {
      ((ConnectionMeta) ZeusTransformUtils
          .preCheckCast(
              meta, ConnectionMeta.class, "jaldalix.plugin.cloudgame")).setPreviousState(
          currentState.getStatus());
    }
    currentState = wrappedState;

    // A state therefore always receives an app state before activation, and defaults to background
    // when none has been reported yet.
    if (appState != null) {
      currentState.onStateChanged(appState);
    } else {
      currentState.onStateChanged(AppState.STATE_BACKGROUND);
    }

    // Called last, so the state already knows the app state when it activates.
    currentState.activate();
  }

  ConnectionStatus getCurrentState() {
    PatchProxyResult proxyResult = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false,
        "b4b69f70219a1ca117aa5756840df777");
    if (proxyResult != null) {
      return (ConnectionStatus) proxyResult.result;
    }
    if (currentState == null) {
      // Null only while the constructor has not yet set the first state.
      return null;
    }
    return currentState.getStatus();
  }

}
