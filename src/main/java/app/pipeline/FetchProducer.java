/*
 * Runs a producer chain as a BaseDataSource. The constructor tells the listener about the request,
 * then starts the producer with a mode-0 ProducerConsumer, which pushes results, failures and
 * progress back into this data source. Results are ClosableRef values, so every read hands out a
 * clone and discarded values are closed.
 */
package app.pipeline;

import app.datasource.BaseDataSource;
import app.listeners.RequestEventListener;
import app.refs.ClosableRef;
import app.tracing.TraceHelper;

import com.facebook.imagepipeline.producers.f1_2;
import com.facebook.imagepipeline.producers.i0_2;
import com.facebook.imagepipeline.producers.m1_2;

public final class FetchProducer extends BaseDataSource {

    public final m1_2 producerContext;

    public final RequestEventListener listener;

    public FetchProducer(f1_2 producer, m1_2 producerContext, i0_2 listener) {
        super();
        this.producerContext = producerContext;
        this.listener = listener;
        TraceHelper.isTracing();
        extras = producerContext.g;
        TraceHelper.isTracing();
        listener.e(producerContext);
        TraceHelper.isTracing();
        // The producer starts last, after listener.e has seen the context, so its callbacks arrive
        // after that call.
        producer.a(new ProducerConsumer(0, this), producerContext);
    }

    @Override
    public final Object getResult() {
        // The caller gets its own clone, or null, and must close it; the stored reference stays
        // with the data source.
        return ClosableRef.cloneOrNull((ClosableRef) super.getResult());
    }

    @Override
    public final void disposeResult(Object t) {
        ClosableRef.closeSafely((ClosableRef) t);
    }

    @Override
    public final boolean tryComplete() {
        // Only a successful base tryComplete goes on to the cancellation check.
        if (!super.tryComplete()) {
            return false;
        }
        // Completing before the result is finished means the request was dropped, so the listener
        // hears a cancellation and context.e() is called.
        if (!isFinished()) {
            RequestEventListener eventListener = this.listener;
            m1_2 context = this.producerContext;
            eventListener.onRequestCancellation(context);
            context.e();
        }
        return true;
    }
}
