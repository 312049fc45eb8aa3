/*
 * Runs a CLI CommandLine from Ant. init clones the command that getCommandLine returns, attribute
 * setters write into that clone's args, and execute runs it. execute first rejects bg combined
 * with failonerror, then turns a nested filelist into extra args and installs a project class
 * loader as the thread context loader. It then runs performCli inline or on a new thread.
 * Subclasses choose the command and may override performCli to read results after calling
 * super.performCli. Errors from an inline run are reported through CloudUtil and rethrown only
 * when failonerror is set.
 */
package oracle.cloudlogic.javaservice.common.antbase;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import oracle.cloudlogic.javaservice.common.clibase.CommandLine;
import oracle.cloudlogic.javaservice.common.clibase.CommandLineArg;
import oracle.cloudlogic.javaservice.common.clibase.util.CloudUtil;
import oracle.cloudlogic.javaservice.common.clibase.util.logger.Logger;

import org.apache.tools.ant.AntClassLoader;
import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.types.CommandlineJava;
import org.apache.tools.ant.types.FileList;
import org.apache.tools.ant.types.Path;

/**
 * AntBase task for building ant task based on CLI command.
 * 
 * Attribute setters pass their value to checkAndPutvalue, which uses the
 * setter's name (without "set", first letter lower-cased) to find the
 * matching arg of the command line.
 */
public abstract class AntBaseTask extends Task {
    /**
     * When false, a failed inline run is reported and the build continues.
     */
    protected boolean failonerror = false;
    /**
     * Runs the command on its own thread; execute returns as soon as that thread starts.
     */
    protected boolean bg = false;
    /**
     * Per-task clone made in init, so setting args never touches the shared command in the
     * registry; null until init runs.
     */
    protected CommandLine cmd = null;
    /**
     * Set only by createFileList; stays null when the build has no nested filelist.
     */
    protected FileList fileList = null;

    /**
     * Each nested filelist replaces the previous one, so only the last one declared is used.
     */
    public FileList createFileList() {
        if (!supportsNestedFileList()) {
            throw new BuildException("filelist is not supported.");
        }
        fileList = new FileList();
        return fileList;
    }

    /**
     * Nested classpath entries go into cmdJava, which createAndSetClassLoader reads later.
     */
    public Path createClasspath() {
        if (!supportsNestedClassPath()) {
            throw new BuildException("classpath is not supported.");
        }
        return this.cmdJava.createClasspath(getProject()).createPath();
    }

    /**
     * Subclasses return true to accept a nested classpath; the default rejects it with a
     * BuildException.
     */
    protected boolean supportsNestedClassPath() {
        return false;
    }

    /**
     * Subclasses return true to accept a nested filelist; the default rejects it.
     */
    protected boolean supportsNestedFileList() {
        return false;
    }

    /**
     * The new loader's parent is the task's own class loader; it becomes the thread context loader
     * until execute resets it in its finally block.
     */
    protected void createAndSetClassLoader() {
        Path userClasspath = cmdJava.getClasspath();
        // A clone of the user classpath is used only when one was given and no loader exists yet.
        if (userClasspath != null && this.classLoader == null) {
            Path classpath = (Path) userClasspath.clone();

            classLoader = getProject().createClassLoader(this.getClass().getClassLoader(), classpath);
            classLoader.setThreadContextLoader();
        } else {
            classLoader = getProject().createClassLoader(this.getClass().getClassLoader(), null);
            classLoader.setThreadContextLoader();
        }
    }

    /**
     * Resolves each filelist name against the filelist's directory and hands the canonical paths
     * to the command as its extra args.
     */
    public void createAndSetFileList() throws IOException {
        if (fileList == null) {
            return;
        }
        File dir = fileList.getDir(getProject());
        List<String> extraArgs = new ArrayList<String>();
        String[] files = fileList.getFiles(getProject());
        for (int i = 0; i < files.length; i++) {
            File file = new File(dir, files[i]);
            // getCanonicalPath can throw IOException; execute turns that into a BuildException
            // whatever failonerror says.
            extraArgs.add(file.getCanonicalPath());
        }
        cmd.setExtraArgs(extraArgs);
    }

    /**
     * Within this class, cmdJava only holds nested classpath entries; no Java command is launched
     * from it.
     */
    protected CommandlineJava cmdJava = new CommandlineJava();
    protected AntClassLoader classLoader;

    public void setFailonerror(boolean failonerror) {
        this.failonerror = failonerror;
    }

    public boolean isFailonerror() {
        return failonerror;
    }

    public void setBg(boolean bg) {
        this.bg = bg;
    }

    /**
     * Each subclass returns the registered command to clone; init fails with a BuildException if
     * this returns null.
     */
    public abstract CommandLine getCommandLine();

    /**
     * Subclasses that read results override this and call it first, since the executor's data
     * exists only after perform.
     */
    public void performCli() throws Exception {
        cmd.perform();
    }

    /**
     * checkAndPutvalue reads args from cmd, so init must run before any attribute setter.
     */
    public void init() throws BuildException {
        try {
            // Any failure here, including a null command, is rethrown as a BuildException with the
            // same message.
            cmd = (CommandLine) getCommandLine().simpleClone();
        } catch (Exception e) {
            throw new BuildException(e.getMessage(), e);
        }
    }

    /**
     * The order is: the bg/failonerror check, the file list, class loader, then the command. In bg
     * mode, errors inside the thread are only printed, which is why failonerror cannot be combined
     * with bg.
     */
    public void execute() throws BuildException {
        if (bg && failonerror) {
            throw new BuildException("Both bg and failonerror cant be true");
        }
        try {
            createAndSetFileList();
        } catch (Exception ce) {
            throw new BuildException(ce.getMessage(), ce);
        }

        createAndSetClassLoader();
        try {
            if (bg) {
                // The finally block below runs right after start, so the thread may still be
                // working when the context loader is reset.
                Thread t = new Thread(new Runnable() {
                    public void run() {
                        try {
                            performCli();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                t.start();
            } else if (cmd.getValueAsBoolean("help")) {
                // Help prints the command's arguments only, so there is no result for the task to read.
                cmd.perform();
            } else {
                this.performCli();
            }
        } catch (Exception e) {
            // With debug on, trace messages are allowed so that handleFinalException can print
            // more detail.
            if (cmd.toEnableDebug()) {
                Logger.getDEFAULT().addAllowed(Logger.LOG_MESSAGE_TYPES.TRACE);                
            }
            Logger.getDEFAULT().println();
            CloudUtil.handleFinalException(e, true);
            Logger.getDEFAULT().println();
            if (failonerror) {
                throw new BuildException(e.getMessage(), e);
            }
            // Without failonerror the error has already been printed and the build goes on.
            return;
        } finally {
            if (classLoader != null) {
                classLoader.resetThreadContextLoader();
            }
        }
    }

    /**
     * Finds the arg to fill from the name of the setter that called it, e.g. setAdminUrl gives
     * AdminUrl, then adminUrl, then cmd.getArgs().get("adminUrl"). It must be called directly from
     * the setter, since a helper method in between would be the name read. A name of just "set" or
     * an arg the command lacks fails the build.
     */
    protected void checkAndPutvalue(String val) throws BuildException {
        // There should be a setter, get the name from there
        try {
            // The exception is thrown only to capture a stack trace.
            throw new Exception("Dummy");
        } catch (Exception e) {
            StackTraceElement[] stack = e.getStackTrace();
            // stack[0] is this method and stack[1] is its direct caller.
            String methodName = stack[1].getMethodName();
            if (!methodName.startsWith("set")) {
                throw new BuildException("This method should be called from a setter: Called method name is " + methodName);
            }
            String attrib = methodName.substring(3, methodName.length());

            if (attrib.length() == 0) {
                throw new BuildException("Invalid attrib Name");
            }
            attrib = attrib.substring(0, 1).toLowerCase() + attrib.substring(1, attrib.length());
            CommandLineArg arg = cmd.getArgs().get(attrib);
            if (arg == null) {
                throw new BuildException("Un-supported Attrib:" + attrib);
            }
            arg.setOptionValue(val);
        }
    }

    public void setAdminUrl(String value) {
        checkAndPutvalue(value);
    }
}
