// Part of the stand-in backend server (stubs/server), area "commitments": Commitment/is_sign says whether the
// employee has signed the commitment (employee field "is_sign": "1" signed, "0" not).
package standin;

import com.google.gson.JsonObject;

final class CommitmentApi {
    private CommitmentApi() {
    }

    static void register(StandInServer s) {
        s.api("Commitment/is_sign", r -> {
            JsonObject info = new JsonObject();
            info.addProperty("is_sign", "1".equals(StandInServer.str(s.employee(r), "is_sign")) ? "1" : "0");
            JsonObject o = StandInServer.ok();
            o.add("info", info);
            return o;
        });
    }
}
