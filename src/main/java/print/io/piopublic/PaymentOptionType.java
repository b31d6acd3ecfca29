package print.io.piopublic;

/**
 * Payment options offered at checkout: a card (Braintree) or PayPal.
 */
public enum PaymentOptionType {
    /**
     * Reordering these constants changes their ordinal() values.
     */
    CREDIT_CARD,
    PAYPAL
}
