/*
 * Configures an ErrorMessages base with one string-table entry passed twice, three triples and
 * eleven links, each built from consecutive string-table indices.
 */
package com.cyvevex.dp4mobile.common.models.activation.components;

import strings.StringTable;

import com.cyvevex.dp4mobile.common.models.activation.base.ErrorMessages;

public class Grid extends ErrorMessages
{
	public Grid()
	{
		super(StringTable.get(97), StringTable.get(97));
		addTriple(StringTable.get(98), StringTable.get(99), StringTable.get(100));
		addTriple(StringTable.get(101), StringTable.get(102), StringTable.get(103));
		addTriple(StringTable.get(104), StringTable.get(105), StringTable.get(106));
		// Each odd index is paired with the next even one as the second argument, from 107 with
		// 108 up to 127 with 128, giving eleven links.
		addLink(StringTable.get(107), StringTable.get(108));
		addLink(StringTable.get(109), StringTable.get(110));
		addLink(StringTable.get(111), StringTable.get(112));
		addLink(StringTable.get(113), StringTable.get(114));
		addLink(StringTable.get(115), StringTable.get(116));
		addLink(StringTable.get(117), StringTable.get(118));
		addLink(StringTable.get(119), StringTable.get(120));
		addLink(StringTable.get(121), StringTable.get(122));
		addLink(StringTable.get(123), StringTable.get(124));
		addLink(StringTable.get(125), StringTable.get(126));
		addLink(StringTable.get(127), StringTable.get(128));
	}
}
