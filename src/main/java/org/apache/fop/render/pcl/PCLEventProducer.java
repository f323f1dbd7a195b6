package org.apache.fop.render.pcl;

import org.apache.fop.events.EventBroadcaster;
import org.apache.fop.events.EventProducer;
import org.apache.fop.events.model.AbstractEventModelFactory;
import org.apache.fop.events.model.EventModel;

/**
 * Event producer interface for events thrown by the PCL renderer.
 */
public interface PCLEventProducer extends EventProducer {

    /**
     * Provider class for the event producer.
     */
    class Provider {

        /**
         * Returns an event producer.
         * @param broadcaster the event broadcaster to use
         * @return the requested event producer
         */
        public static PCLEventProducer get(EventBroadcaster broadcaster) {
            // The cast holds only if the broadcaster builds its producer from the interface passed
            // here, so both must name PCLEventProducer.
            return (PCLEventProducer)broadcaster.getEventProducerFor(
                    PCLEventProducer.class);
        }
    }

    /**
     * Paper type not available (won't be rendered).
     *
     * @param source
     *            the event source
     * @param width
     *            the width of the page
     * @param height
     *            the height of the page
     * @param paperType
     *            the requested paper type
     * @event.severity WARN
     */
    void paperTypeUnavailable(Object source, long width, long height, String paperType);

    /**
     * The event model factory for the PCL events.
     */
    class EventModelFactory extends AbstractEventModelFactory {

        /** {@inheritDoc} */
        public EventModel createEventModel() {
            // The event model is looked up beside this class under the name event-model.xml, so
            // moving the class means moving that resource too.
            return loadModel(getClass(), "event-model.xml");
        }
    }
}
