// Stand-in for the PayKun payment SDK (billing, not served here): the payment result event. The stand-in itself
// only ever posts failed results; a test may build and post a successful one.
package com.paykun.sdk.eventbus;

public class Events {

    public static class PaymentMessage {
        private final String results;
        private final String transactionId;
        private final TransactionDetail transactionDetail;

        public PaymentMessage(String results, String transactionId, TransactionDetail transactionDetail) {
            this.results = results;
            this.transactionId = transactionId;
            this.transactionDetail = transactionDetail;
        }

        public String getResults() {
            return results;
        }

        public String getTransactionId() {
            return transactionId;
        }

        public TransactionDetail getTransactionDetail() {
            return transactionDetail;
        }
    }

    public static class TransactionDetail {
        public Order order;

        public TransactionDetail(Order order) {
            this.order = order;
        }
    }

    public static class Order {
        public String orderId;

        public Order(String orderId) {
            this.orderId = orderId;
        }
    }
}
