/*
 * Starts "su" or "sh", writes the command and an "exit" line to its standard input, and can read
 * all of standard output and then standard error. It then waits for the exit code and destroys the
 * process once it was started, whatever happened. Exceptions are printed and show up as a result
 * of -1, with whatever output had been read by then.
 */
package com.cn.galranex.utils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Runs a command in a shell ("su" or "sh").
 */
public class ShellUtils {

    public static CommandResult execCmd(String command, boolean isRoot, boolean isNeedResultMsg) {
        // Stays -1 when starting, writing, reading or waiting throws, which tells such a run apart
        // from a real exit code.
        int result = -1;
        String successMsg = null;
        String errorMsg = null;
        Process process = null;
        try {
            process = Runtime.getRuntime().exec(isRoot ? "su" : "sh");
            DataOutputStream os = new DataOutputStream(process.getOutputStream());
            os.write(command.getBytes(StandardCharsets.UTF_8));
            os.writeBytes("\n");
            // The exit line makes the shell end after the command, so the reads and waitFor reach
            // their end.
            os.writeBytes("exit\n");
            os.flush();
            os.close();
            // When no messages are wanted, neither stream is read and both messages stay null.
            if (isNeedResultMsg) {
                successMsg = readAll(new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8)));
                errorMsg = readAll(new BufferedReader(new InputStreamReader(process.getErrorStream(), StandardCharsets.UTF_8)));
            }
            result = process.waitFor();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
        return new CommandResult(result, successMsg, errorMsg);
    }

    /**
     * Joins the lines with '\n'; null when there is no output.
     */
    private static String readAll(BufferedReader reader) throws java.io.IOException {
        StringBuilder sb = new StringBuilder();
        String line;
        while ((line = reader.readLine()) != null) {
            if (sb.length() > 0) {
                sb.append('\n');
            }
            sb.append(line);
        }
        reader.close();
        return sb.length() > 0 ? sb.toString() : null;
    }

    /**
     * Exit code and collected output of a command.
     */
    public static class CommandResult {
        /**
         * The shell's exit code, or -1 when the run threw before waitFor returned.
         */
        public int result;
        public String successMsg;
        public String errorMsg;

        public CommandResult(int result, String successMsg, String errorMsg) {
            this.result = result;
            this.successMsg = successMsg;
            this.errorMsg = errorMsg;
        }
    }
}
