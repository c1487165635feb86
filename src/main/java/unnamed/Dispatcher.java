package unnamed;

import com.ixdaria.obc.core.ObcRes;
import com.ixdaria.obc.core.bset.event.BackupSetEvent;

import java.io.IOException;
import java.util.Vector;

/**
 * Sends the request batches of a backup to the server, one after the other as the request
 * generator queues them, and logs what the server refuses. It ends when the queue is closed, which
 * the generator's no-more-request event does (BackupSetEventListener), and is empty.
 */
public class Dispatcher implements Runnable {
    private static ObcRes messages = AppContext.getResources();

    private final BackupSetEvent event;
    private final TaskQueue queue;

    public Dispatcher(BackupSetEvent event, TaskQueue queue) {
        this.event = event;
        this.queue = queue;
    }

    public void run() {
        try {
            RequestBatch batch;
            while ((batch = (RequestBatch) queue.take()) != null) {
                try {
                    Vector reply = batch.send();
                    for (int i = 0; i < reply.size(); i++) {
                        ReplyNode node = (ReplyNode) reply.get(i);
                        if ("Error".equals(node.getTag())) {
                            event.fireLogErrorEvent(messages.getMessage("BS_SERVER_REFUSED_FILE",
                                    node.getAttribute("path"), node.getAttribute("message")));
                        }
                    }
                } catch (IOException e) {
                    event.fireLogErrorEvent(messages.getMessage("BS_SEND_REQUEST_ERROR", e.getMessage()));
                }
            }
        } catch (InterruptedException e) {
            event.fireLogErrorEvent(e);
        }
    }
}
