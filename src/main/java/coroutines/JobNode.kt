/*
 * Base for handlers attached to a JobSupport: each node reports itself active, has no node list of
 * its own, and dispose removes it from its job. The job field must be assigned before dispose or
 * toString, or lateinit access throws.
 */
@file:Suppress("DEPRECATION_ERROR") // kotlinx.coroutines marks JobSupport as its internal API

package coroutines

import kotlinx.coroutines.CompletionHandlerBase
import kotlinx.coroutines.DisposableHandle
import kotlinx.coroutines.Incomplete
import kotlinx.coroutines.JobSupport
import kotlinx.coroutines.NodeList
import kotlinx.coroutines.classSimpleName
import kotlinx.coroutines.hexAddress

internal abstract class JobNode : CompletionHandlerBase(), DisposableHandle, Incomplete {
    lateinit var job: JobSupport

    override fun dispose() {
        job.removeNode(this as kotlinx.coroutines.JobNode)
    }

    override val isActive: Boolean get() = true
    override val list: NodeList? get() = null

    override fun toString(): String = "$classSimpleName@$hexAddress[job@${job.hexAddress}]"
}
