/*
 * Routes one producer's callbacks to an owner chosen by mode: d, f, h and j each switch on mode.
 * They either update a FetchProducer directly or pass the call, with this consumer as the sender,
 * to a y0_2, and each y0_2 hand-off is wrapped in TraceHelper.isTracing calls. The owner is cast
 * on every call, so the mode given to the constructor must match the owner's type.
 */
package app.pipeline;

import app.common.StateChecks;
import app.refs.ClosableRef;
import app.refs.RefHandle;
import app.tracing.TraceHelper;

import com.facebook.imagepipeline.producers.c_2;
import com.facebook.imagepipeline.producers.d_2;
import com.facebook.imagepipeline.producers.m1_2;
import com.facebook.imagepipeline.producers.y0_2;

import java.io.Closeable;

// Mode 0 feeds a FetchProducer; any other mode forwards to a y0_2.
public final class ProducerConsumer extends c_2 {
    public int mode;
    public final Object owner;

    public ProducerConsumer(int i, Object obj) {
        super();
        this.mode = i;
        this.owner = obj;
    }

    /**
     * Constructor for the forwarding case; mode 1 here behaves like any other non-zero mode.
     */
    public ProducerConsumer(y0_2 multiplexer) {
        this(1, multiplexer);
    }

    @Override
	public final void d() {
		switch (this.mode) {
			case 0: {
				FetchProducer dataSource = (FetchProducer) this.owner;
				synchronized (dataSource) {
					boolean closed;
					synchronized (dataSource) {
						closed = dataSource.closed;
					}
					StateChecks.checkState(closed);
				}
				return;
			}
			default:
				try {
					TraceHelper.isTracing();
					y0_2 multiplexer = (y0_2) this.owner;
					synchronized (multiplexer) {
						// Only the consumer currently stored in multiplexer.g may clear it; a call
						// from any other consumer returns without touching state.
						if (multiplexer.g != this) {
							return;
						}
						multiplexer.g = null;
						multiplexer.f = null;
						y0_2.b(multiplexer.c);
						multiplexer.c = null;
					}
					// Called after the synchronized block ends, once g, f and c have been cleared.
					multiplexer.i(3);
					return;
				} finally {
					TraceHelper.isTracing();
				}
		}
	}

	@Override
	public final void f(Throwable t) {
		int currentMode = this.mode;
		Object obj = this.owner;
		switch (currentMode) {
			case 0:
				FetchProducer dataSource = (FetchProducer) obj;
				m1_2 producerContext = dataSource.producerContext;
				// setFailure's answer decides whether the listener is told; when it returns false,
				// the failure is dropped silently.
				if (dataSource.setFailure(t, producerContext.g)) {
					dataSource.listener.onRequestFailure(producerContext, t);
					return;
				}
				return;
			default:
				try {
					TraceHelper.isTracing();
					((y0_2) obj).f(this, t);
					return;
				} finally {
					TraceHelper.isTracing();
				}
		}
	}

	@Override
	public final void h(int i, Object obj) {
		int currentMode = this.mode;
		Object target = this.owner;
		switch (currentMode) {
			case 0:
				FetchProducer dataSource = (FetchProducer) target;
				d_2 producerContext = dataSource.producerContext;
				ClosableRef ref = (ClosableRef) obj;
				// The data source stores its own clone, so ref stays owned by the producer.
				RefHandle result = ClosableRef.cloneOrNull(ref);
				// isLast comes from c_2.a(i); the listener hears success only when setResult
				// accepts the value and isLast is true, so intermediate results are stored without
				// any notice.
				boolean isLast = c_2.a(i);
				if (dataSource.setResult(result, isLast, producerContext.g) && isLast) {
					dataSource.listener.onRequestSuccess(dataSource.producerContext);
					return;
				}
				return;
			default:
				Closeable closeable = (Closeable) obj;
				try {
					TraceHelper.isTracing();
					((y0_2) target).g(this, closeable, i);
					return;
				} finally {
					TraceHelper.isTracing();
				}
		}
	}

	@Override
	public final void j(float f) {
		int currentMode = this.mode;
		Object obj = this.owner;
		switch (currentMode) {
			case 0:
				((FetchProducer) obj).setProgress(f);
				return;
			default:
				try {
					TraceHelper.isTracing();
					((y0_2) obj).h(this, f);
					return;
				} finally {
					TraceHelper.isTracing();
				}
		}
	}
}
