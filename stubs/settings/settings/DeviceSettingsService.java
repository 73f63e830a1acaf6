/*
 * Stand-in for the device's settings service, which a phone lacks: the other end of the
 * "rpm.thunder.INtpAidlInterface" binder to which app.ntp.NtpService forwards the engine's time,
 * time zone, NTP server, sleep timeout, network, language and speaker settings. It reads each call
 * off the binder's transaction codes as the system service would, sets the time zone through
 * AlarmManager, keeps the entries of addEntry and queryEntry, and records the rest, which this
 * host does not let an app apply. ShadowBindService installs it for that action, as a system
 * package's service.
 */
package settings;

import android.app.AlarmManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.ntp.INtpService;
import app.ntp.NtpCallback;
import rpm.sdk.data.NetworkInfoParcelable;

public class DeviceSettingsService extends Service {
    public static final String ACTION = "rpm.thunder.INtpAidlInterface";

    private final Settings settings = new Settings();

    @Override
    public IBinder onBind(Intent intent) {
        return settings;
    }

    /** The binder that the app's INtpService proxy reaches. */
    public class Settings extends INtpService.Stub {
        private final Map<String, String> entries = new ConcurrentHashMap<>();
        // What was given, by what each transaction code carries (the method names do not tell it).
        public volatile long time;
        public volatile boolean timeSync;
        public volatile String ntpServer;
        public volatile int sleepTimeout;
        public volatile NetworkInfoParcelable network;
        public volatile boolean syncStopped;
        public volatile int speakerRefreshes;
        public volatile String language;
        public volatile String country;

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            data.enforceInterface(ACTION);
            switch (code) {
                case 2: setTime(data.readLong()); break;
                case 3: addServer(data.readString()); break;
                case 4: setEnabled(data.readInt() != 0); break;
                case 5: removeServer(data.readString()); break;
                case 10: setPort(data.readInt()); break;
                case 12:
                    updateNetworkInfo(data.readInt() != 0
                            ? NetworkInfoParcelable.CREATOR.createFromParcel(data) : null);
                    break;
                case 13: stopSync(); break;
                case 14: addEntry(data.readString(), data.readString()); break;
                case 15: {
                    String value = queryEntry(data.readString(), data.readString());
                    reply.writeNoException();
                    reply.writeString(value);
                    break;
                }
                case 16: refresh(); break;
                case 18: {
                    boolean has = hasEntry(data.readString(), data.readString());
                    reply.writeNoException();
                    reply.writeInt(has ? 1 : 0);
                    break;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
            return true;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /** Code 2: the device's clock, which only the system may set. */
        @Override
        public void setTime(long currentTimeMillis) {
            time = currentTimeMillis;
        }

        /** Code 4: whether the clock follows the NTP server. */
        @Override
        public void setEnabled(boolean val) {
            timeSync = val;
        }

        /** Code 3: the time zone. */
        @Override
        public void addServer(String server) {
            getSystemService(AlarmManager.class).setTimeZone(server);
        }

        /** Code 5: the NTP server. */
        @Override
        public void removeServer(String server) {
            ntpServer = server;
        }

        @Override
        public void clearSource(String source) {
        }

        @Override
        public void setHost(String utcHost) {
        }

        @Override
        public void setSource(String source) {
        }

        /** Code 10: the sleep timeout. */
        @Override
        public void setPort(int port) {
            sleepTimeout = port;
        }

        @Override
        public void registerCallback(NtpCallback rac) {
        }

        /** Code 12: DHCP or the static addresses. */
        @Override
        public void updateNetworkInfo(NetworkInfoParcelable network) {
            this.network = network;
        }

        /** Code 13: the device is about to restart. */
        @Override
        public void stopSync() {
            syncStopped = true;
        }

        @Override
        public void addEntry(String key, String value) {
            entries.put(key, value);
        }

        @Override
        public String queryEntry(String key, String defaultValue) {
            String value = entries.get(key);
            return value == null ? defaultValue : value;
        }

        /** Code 18: the device's language and country; the app reads no answer. */
        @Override
        public boolean hasEntry(String language, String country) {
            this.language = language;
            this.country = country;
            return true;
        }

        /** Code 16: the speaker changed. */
        @Override
        public void refresh() {
            speakerRefreshes++;
        }
    }
}
