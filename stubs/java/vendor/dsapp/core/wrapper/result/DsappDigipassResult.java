/*
 * Stand-in for the DSAPP wrapper's result of reading a DIGIPASS (vendor library, not served by
 * any registry): the status and the DIGIPASS's description.
 */
package vendor.dsapp.core.wrapper.result;

import com.cyvevex.digipass.sdk.models.DigipassMessage;

public class DsappDigipassResult extends DsappStatus {
    private final DigipassMessage info;

    public DsappDigipassResult(int returnCode, DigipassMessage info) {
        super(returnCode);
        this.info = info;
    }

    public DigipassMessage getInfo() {
        return info;
    }
}
