/*
 * Binds each ALGORITHM_n name to the Bouncy Castle SEC object identifier of one curve, so code
 * holding a string-table entry number reaches the curve's identifier through a constant.
 */
package com.cyvevex.digipass.sdk.utils.utilities.obfuscated;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.sec.SECObjectIdentifiers;

/**
 * The identifiers of the fifteen NIST curves that AlgorithmRegistry names, in the order of its
 * string-table entries 610 to 624 (binary B-, Koblitz K-, then prime P- curves, largest first).
 */
public final class AlgorithmConstants {

  /**
   * Binary curves use the sect…r1 identifiers, except the smallest, which is sect163r2.
   */
  public static final ASN1ObjectIdentifier ALGORITHM_610 = SECObjectIdentifiers.sect571r1;
  public static final ASN1ObjectIdentifier ALGORITHM_611 = SECObjectIdentifiers.sect409r1;
  public static final ASN1ObjectIdentifier ALGORITHM_612 = SECObjectIdentifiers.sect283r1;
  public static final ASN1ObjectIdentifier ALGORITHM_613 = SECObjectIdentifiers.sect233r1;
  public static final ASN1ObjectIdentifier ALGORITHM_614 = SECObjectIdentifiers.sect163r2;
  /**
   * Koblitz curves use the sect…k1 identifiers of the same five sizes, from 571 down to 163 bits.
   */
  public static final ASN1ObjectIdentifier ALGORITHM_615 = SECObjectIdentifiers.sect571k1;
  public static final ASN1ObjectIdentifier ALGORITHM_616 = SECObjectIdentifiers.sect409k1;
  public static final ASN1ObjectIdentifier ALGORITHM_617 = SECObjectIdentifiers.sect283k1;
  public static final ASN1ObjectIdentifier ALGORITHM_618 = SECObjectIdentifiers.sect233k1;
  public static final ASN1ObjectIdentifier ALGORITHM_619 = SECObjectIdentifiers.sect163k1;
  /**
   * Prime curves use the secp…r1 identifiers, from 521 down to 192 bits.
   */
  public static final ASN1ObjectIdentifier ALGORITHM_620 = SECObjectIdentifiers.secp521r1;
  public static final ASN1ObjectIdentifier ALGORITHM_621 = SECObjectIdentifiers.secp384r1;
  public static final ASN1ObjectIdentifier ALGORITHM_622 = SECObjectIdentifiers.secp256r1;
  public static final ASN1ObjectIdentifier ALGORITHM_623 = SECObjectIdentifiers.secp224r1;
  public static final ASN1ObjectIdentifier ALGORITHM_624 = SECObjectIdentifiers.secp192r1;

  private AlgorithmConstants() {}
}
