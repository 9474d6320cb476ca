package app.core;

/**
 * Marks the QR collection report screen that a reply handler fills.
 */
public interface QrReportView {
}
