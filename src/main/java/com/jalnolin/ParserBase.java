/*
 * Abstract base with only a no-argument constructor and no members.
 */
package com.jalnolin;

public abstract class ParserBase
{

	public ParserBase()
	{
	}
}
