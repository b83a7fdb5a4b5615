package com.bridavik.print;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Base of the PDF builders. Their tasks share one thread, so pages are made one after another.
 */
public class ExecutorPDFUtil {

    protected static final Executor sExecutor = Executors.newSingleThreadExecutor();
}
