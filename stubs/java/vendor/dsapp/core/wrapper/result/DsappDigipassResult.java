/*
 * Stand-in for the DSAPP wrapper's result of reading a DIGIPASS (vendor library, not served by
 * any registry): the status and the DIGIPASS's description.
 */
package vendor.dsapp.core.wrapper.result;

import com.cyvevex.digipass.sdk.models.a_2;

public class DsappDigipassResult extends DsappStatus {
    private final a_2 info;

    public DsappDigipassResult(int returnCode, a_2 info) {
        super(returnCode);
        this.info = info;
    }

    public a_2 getInfo() {
        return info;
    }
}
