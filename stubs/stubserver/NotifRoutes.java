/*
 * Stand-in for the app's servers (load balancer, API, CDN, notification, render and creations
 * servers), run locally on 127.0.0.1 for the app's tests and manual runs.
 */
package stubserver;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The notification server: devices register with devices/create_mobile (reply "ok:<app-in-device
 * id>", or "error..." when a field is missing) and devices/is_registered/<reg_id>/<device_token>
 * answers {"found":true|false}. Devices are kept in memory by device token; a device that
 * registers again with a new reg_id keeps its id and drops the old reg_id.
 */
final class NotifRoutes implements Route {
    private static final class Device {
        final int aid;
        final String regId;

        Device(int aid, String regId) {
            this.aid = aid;
            this.regId = regId;
        }
    }

    private final Map<String, Device> devices = new ConcurrentHashMap<>();
    private final AtomicInteger ids = new AtomicInteger();

    @Override
    public boolean serve(Req r) throws IOException {
        if (r.path.startsWith("/devices/create_mobile")) {
            String token = r.q("device_token", "");
            String regId = r.q("reg_id", "");
            if (token.isEmpty() || regId.isEmpty()) {
                r.text(200, "error: device_token and reg_id are required");
                return true;
            }
            Device d = devices.compute(token, (k, old) -> new Device(old != null ? old.aid : ids.incrementAndGet(), regId));
            r.text(200, "ok:" + d.aid);
        } else if (r.path.startsWith("/devices/is_registered/")) {
            String[] seg = r.segmentsAfter("/devices/is_registered/");
            Device d = seg.length == 2 ? devices.get(seg[1]) : null;
            r.json("{\"found\":" + (d != null && d.regId.equals(seg[0])) + "}");
        } else {
            return false;
        }
        return true;
    }
}
