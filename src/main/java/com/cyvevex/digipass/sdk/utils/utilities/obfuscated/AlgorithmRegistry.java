/*
 * Keeps a fixed set of curve names mapped to object identifiers, filled once when the class loads,
 * and resolves them to elliptic-curve parameters through Bouncy Castle's NIST named-curve table.
 * register writes each pair into two Hashtables, so entries can be found by name or by identifier.
 * findByName upper-cases its argument, looks up the identifier and then delegates to
 * getByAlgorithm.
 */
package com.cyvevex.digipass.sdk.utils.utilities.obfuscated;

import java.util.Enumeration;
import java.util.Hashtable;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.nist.NISTNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.util.Strings;
import strings.StringTable;

public class AlgorithmRegistry {
    static final Hashtable byName = new Hashtable();
    static final Hashtable byAlgorithm = new Hashtable();

    static {
        ASN1ObjectIdentifier algo = AlgorithmConstants.ALGORITHM_610;
        register(StringTable.get(610), algo);
        algo = AlgorithmConstants.ALGORITHM_611;
        register(StringTable.get(611), algo);
        algo = AlgorithmConstants.ALGORITHM_612;
        register(StringTable.get(612), algo);
        algo = AlgorithmConstants.ALGORITHM_613;
        register(StringTable.get(613), algo);
        algo = AlgorithmConstants.ALGORITHM_614;
        register(StringTable.get(614), algo);
        algo = AlgorithmConstants.ALGORITHM_615;
        register(StringTable.get(615), algo);
        algo = AlgorithmConstants.ALGORITHM_616;
        register(StringTable.get(616), algo);
        algo = AlgorithmConstants.ALGORITHM_617;
        register(StringTable.get(617), algo);
        algo = AlgorithmConstants.ALGORITHM_618;
        register(StringTable.get(618), algo);
        algo = AlgorithmConstants.ALGORITHM_619;
        register(StringTable.get(619), algo);
        algo = AlgorithmConstants.ALGORITHM_620;
        register(StringTable.get(620), algo);
        algo = AlgorithmConstants.ALGORITHM_621;
        register(StringTable.get(621), algo);
        algo = AlgorithmConstants.ALGORITHM_622;
        register(StringTable.get(622), algo);
        algo = AlgorithmConstants.ALGORITHM_623;
        register(StringTable.get(623), algo);
        algo = AlgorithmConstants.ALGORITHM_624;
        register(StringTable.get(624), algo);
    }

    /**
     * Hashtable rejects null keys and values, so a null name or identifier would throw a
     * NullPointerException during class loading. A repeated name or identifier replaces the
     * earlier entry in that table.
     */
    static void register(String name, ASN1ObjectIdentifier algorithm) {
        byName.put(name, algorithm);
        byAlgorithm.put(algorithm, name);
    }

    // Names are looked up in their normalised form
    public static X9ECParameters findByName(String name) {
        // An unknown name returns null without consulting the curve table.
        ASN1ObjectIdentifier algorithm = (ASN1ObjectIdentifier) byName.get(Strings.toUpperCase(name));
        return algorithm != null ? getByAlgorithm(algorithm) : null;
    }

    public static X9ECParameters getByAlgorithm(ASN1ObjectIdentifier algorithm) {
        return NISTNamedCurves.getByOID(algorithm);
    }

    /**
     * The Enumeration walks the keys of the shared static table, not a copy.
     */
    public static Enumeration getNames() {
        return byName.keys();
    }
}
