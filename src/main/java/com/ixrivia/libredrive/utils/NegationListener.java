package com.ixrivia.libredrive.utils;

/**
 * Tells the user whether the negation of a zone reached the server, as ConfirmationListener does.
 */
final class NegationListener extends ConfirmationListener {
}
