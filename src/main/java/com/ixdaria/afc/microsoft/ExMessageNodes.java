package com.ixdaria.afc.microsoft;

/**
 * The nodes of an "Microsoft Exchange Mail" set: paths with "/" between their parts, the mailbox
 * (escaped user DN) first, then folders, then the message: "<dn>/Inbox/<message>".
 */
public class ExMessageNodes {

    /** A mailbox, folder or message. */
    public static class Node {
        private final String path;

        public Node(String path) {
            this.path = path;
        }

        public String getPath() {
            return path;
        }
    }

    /** A message as the mail store holds it now (and, as unnamed.ExchangeNode, as a backup holds it). */
    public static class ExMessageMailNode extends Node {
        private String id;
        private String from;
        private String to;
        private String subject;
        private String receivedDate;
        private String sentDate;

        public ExMessageMailNode(String path, String id, String from, String to, String subject, String receivedDate,
                String sentDate) {
            super(path);
            setMailInfo(id, from, to, subject, receivedDate, sentDate);
        }

        public void setMailInfo(String id, String from, String to, String subject, String receivedDate,
                String sentDate) {
            this.id = id;
            this.from = from;
            this.to = to;
            this.subject = subject;
            this.receivedDate = receivedDate;
            this.sentDate = sentDate;
        }

        /** The entry id in hex. */
        public String getId() {
            return id;
        }

        public String getFrom() {
            return from;
        }

        public String getTo() {
            return to;
        }

        public String getSubject() {
            return subject;
        }

        public String getReceivedDate() {
            return receivedDate;
        }

        public String getSentDate() {
            return sentDate;
        }
    }
}
