package coroutines

public abstract class JobNode : CompletionHandlerBase(), DisposableHandle, Incomplete {
    /**
     * Must be assigned before dispose() or toString(); reading lateinit otherwise throws.
     */
    lateinit var job: JobSupport

    override fun dispose() {
        job.removeNode(this)
    }

    override val isActive: Boolean get() = true
    override val list: NodeList? get() = null

    override fun toString(): String = "$classSimpleName@$hexAddress[job@${job.hexAddress}]"
}
