package c.p

import kotlinx.coroutines.CoroutineScope

/**
 * Abstract base with no members of its own; subclasses implement CoroutineScope's coroutineContext.
 */
abstract class AbstractCoroutineScope : CoroutineScope
