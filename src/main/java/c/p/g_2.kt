package c.p

import k.a.x

/**
 * Abstract base with no members of its own; subclasses implement x.
 */
abstract class g_2 : x
