// Stands in for the Wi-Fi Direct radio (android.net.wifi.p2p.WifiP2pManager). Robolectric's own shadow
// (kept: initialize, setNextActionFailure, requestConnectionInfo...) lacks discoverPeers, requestPeers,
// stopPeerDiscovery and cancelConnect and gives no group owner address. Here every screen of the one test
// application is a phone within reach: createGroup makes the caller a group owner that the others' requestPeers
// list; connect joins it, gives both sides their WifiP2pInfo (group owner address 127.0.0.1, this machine) and
// broadcasts WIFI_P2P_CONNECTION_CHANGED_ACTION; removeGroup ends the group. Listeners run on the channel's looper.
package brasalia.allsmarttools.shadows;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.net.wifi.p2p.WifiP2pManager.ActionListener;
import android.net.wifi.p2p.WifiP2pManager.Channel;
import android.os.Handler;
import android.os.Looper;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiP2pManager;
import org.robolectric.util.ReflectionHelpers;

@Implements(WifiP2pManager.class)
public class ShadowWifiDirect extends ShadowWifiP2pManager {
    private static final Map<Channel, Handler> handlers = new HashMap<>();
    private static final Map<Channel, WifiP2pDevice> owners = new LinkedHashMap<>();
    private static final Map<Channel, Channel> members = new HashMap<>();
    private static int groupsMade;
    private static Application application;

    /** Forgets all groups. Robolectric calls resetters of its own shadows only, so a new test application also does it. */
    @Resetter
    public static void reset() {
        handlers.clear();
        owners.clear();
        members.clear();
        groupsMade = 0;
        application = RuntimeEnvironment.getApplication();
    }

    @Implementation
    @Override
    protected Channel initialize(Context context, Looper looper, WifiP2pManager.ChannelListener listener) {
        if (application != RuntimeEnvironment.getApplication()) reset();
        Channel channel = super.initialize(context, looper, listener);
        handlers.put(channel, new Handler(looper));
        return channel;
    }

    @Implementation
    @Override
    protected void createGroup(Channel c, ActionListener al) {
        act(c, al, () -> {
            if (owners.containsKey(c)) return true;
            WifiP2pDevice device = new WifiP2pDevice();
            device.deviceName = "Phone " + ++groupsMade;
            device.deviceAddress = String.format("02:00:00:00:00:%02x", groupsMade);
            device.groupCapability = 1;
            device.status = WifiP2pDevice.AVAILABLE;
            owners.put(c, device);
            // No WIFI_P2P_CONNECTION_CHANGED_ACTION is sent when the group forms, although on a
            // device the new owner receives one.
            setConnectionInfo(c, info(true));
            return true;
        });
    }

    @Implementation(minSdk = 29)
    @Override
    protected void createGroup(Channel c, WifiP2pConfig config, ActionListener al) {
        createGroup(c, al);
    }

    @Implementation
    @Override
    protected void connect(Channel c, WifiP2pConfig config, ActionListener al) {
        act(c, al, () -> {
            for (Map.Entry<Channel, WifiP2pDevice> owner : owners.entrySet()) {
                if (owner.getValue().deviceAddress.equals(config.deviceAddress) && owner.getKey() != c) {
                    members.put(c, owner.getKey());
                    setConnectionInfo(c, info(false));
                    return true;
                }
            }
            return false;
        });
        handler(c).post(() -> {
            // One broadcast reaches both sides, because every channel lives in the same test
            // application.
            if (members.containsKey(c)) broadcast(true, info(false));
        });
    }

    @Implementation
    protected void discoverPeers(Channel c, ActionListener al) {
        // This only reports success. Unlike a device, no WIFI_P2P_PEERS_CHANGED_ACTION follows, so
        // peers appear only through requestPeers.
        act(c, al, () -> true);
    }

    @Implementation
    protected void stopPeerDiscovery(Channel c, ActionListener al) {
        act(c, al, () -> true);
    }

    @Implementation
    protected void requestPeers(Channel c, WifiP2pManager.PeerListListener listener) {
        ArrayList<WifiP2pDevice> peers = new ArrayList<>();
        for (Map.Entry<Channel, WifiP2pDevice> owner : owners.entrySet()) {
            // Only the owners of other channels' groups are listed, always AVAILABLE. On a device
            // any discoverable phone appears, and a connected one shows CONNECTED.
            if (owner.getKey() != c) peers.add(new WifiP2pDevice(owner.getValue()));
        }
        if (listener != null) handler(c).post(() -> listener.onPeersAvailable(new WifiP2pDeviceList(peers)));
    }

    /** A member leaving: it is no longer in the group. */
    @Implementation
    protected void cancelConnect(Channel c, ActionListener al) {
        act(c, al, () -> {
            leave(c);
            return true;
        });
    }

    /** A group owner ends its group (its members are told they are disconnected); a member leaves it. */
    @Implementation
    @Override
    protected void removeGroup(Channel c, ActionListener al) {
        act(c, al, () -> {
            leave(c);
            if (owners.remove(c) == null) return true;
            setConnectionInfo(c, new WifiP2pInfo());
            boolean hadMembers = members.containsValue(c);
            for (Channel member : new ArrayList<>(members.keySet())) {
                if (members.get(member) == c) leave(member);
            }
            if (hadMembers) broadcast(false, new WifiP2pInfo());
            return true;
        });
    }

    private void leave(Channel member) {
        if (members.remove(member) != null) setConnectionInfo(member, new WifiP2pInfo());
    }

    /** Posts the listener's answer; the change is made then, unless setNextActionFailure asked for a failure. */
    private static void act(Channel c, ActionListener al, java.util.function.BooleanSupplier change) {
        int failure = ReflectionHelpers.getStaticField(ShadowWifiP2pManager.class, "nextActionFailure");
        ReflectionHelpers.setStaticField(ShadowWifiP2pManager.class, "nextActionFailure", -1);
        handler(c).post(() -> {
            boolean done = failure == -1 && change.getAsBoolean();
            if (al == null) return;
            if (done) al.onSuccess();
            else al.onFailure(failure == -1 ? WifiP2pManager.ERROR : failure);
        });
    }

    private static Handler handler(Channel c) {
        Handler handler = handlers.get(c);
        return handler != null ? handler : new Handler(Looper.getMainLooper());
    }

    private static WifiP2pInfo info(boolean isGroupOwner) {
        WifiP2pInfo info = new WifiP2pInfo();
        info.groupFormed = true;
        info.isGroupOwner = isGroupOwner;
        try {
            // On a device the group owner's address is on the group's own network, not loopback.
            info.groupOwnerAddress = InetAddress.getByAddress(new byte[] {127, 0, 0, 1});
        } catch (java.net.UnknownHostException e) {
            throw new AssertionError(e);
        }
        return info;
    }

    private static void broadcast(boolean connected, WifiP2pInfo info) {
        NetworkInfo network = ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI_P2P, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION)
                .putExtra(WifiP2pManager.EXTRA_NETWORK_INFO, network)
                .putExtra(WifiP2pManager.EXTRA_WIFI_P2P_INFO, info));
    }
}
