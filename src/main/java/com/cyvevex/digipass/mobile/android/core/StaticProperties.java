/*
 * Supplies the concrete properties instance, whose stream is an asset opened through the
 * application's asset manager.
 */
package com.cyvevex.digipass.mobile.android.core;

import strings.StringTable;

import com.cyvevex.dp4mobile.common.exceptions.ControllerException;
import com.cyvevex.dp4mobile.common.utils.AbstractStaticProperties;

import java.io.InputStream;

public class StaticProperties extends AbstractStaticProperties {
    private static final long serialVersionUID = 0;

    static {
        // Registers this class with StringTable when the class loads, before any lookup made here.
        StringTable.register(StaticProperties.class, 19);
    }

    public static void install() {
        instance = new StaticProperties();
    }

    @Override
    protected InputStream openStream() throws ControllerException {
        try {
            // Open failures, including an asset manager that is not yet set, are rethrown as
            // ControllerException with the original as cause.
            return DPMobileApplication.getAssetManager().open(StringTable.get(1855));
        } catch (Exception e) {
            throw new ControllerException(StringTable.get(1856), e);
        }
    }
}
