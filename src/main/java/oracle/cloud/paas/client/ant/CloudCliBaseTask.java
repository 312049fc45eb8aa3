/*
 * Runs a cloud command-line command from inside an Ant build. Each concrete task picks its command
 * through getCommandLine, Ant fills the command's arguments through the lower-case setters, and
 * performCli runs the command held in the inherited cmd field. Subclasses call performCli here
 * first, then read the command's executor and copy results into Ant properties with
 * setAntProperty. Debug output and the choice of classloader both come from the command's own
 * argument values.
 */
package oracle.cloud.paas.client.ant;

import oracle.cloud.paas.client.ClientConstants;
import oracle.cloudlogic.javaservice.common.antbase.AntBaseTask;
import oracle.cloudlogic.javaservice.common.clibase.CommandLineArg;
import oracle.cloudlogic.javaservice.common.clibase.util.logger.Logger;

/**
 *
 * CloudCliBaseTask - Base class for all cloud ant tasks
 *
 */
public abstract class CloudCliBaseTask extends AntBaseTask implements ClientConstants {

    //time in seconds
    protected static final int DEFAULT_TIMEOUT = 600;

    //time in milliseconds
    protected static final int DEFAULT_POLL_INTERVAL = 30000;

    /**
     * When the command reports debug enabled, TRACE and DEBUG messages are allowed on the default
     * logger before the command runs, so its output includes them; otherwise the allowed types are
     * left unchanged.
     */
    @Override
    public void performCli() throws Exception {
       //if debug flag is set, then enable trace and debug here.
       if(cmd.toEnableDebug()){
           Logger.getDEFAULT().addAllowed(Logger.LOG_MESSAGE_TYPES.TRACE);
           Logger.getDEFAULT().addAllowed(Logger.LOG_MESSAGE_TYPES.DEBUG);
       }

       // Subclasses call this first and then cast cmd.getExecutor() to the command's executor type
       // to read what it produced.
       cmd.perform(true);
    }

    /**
     * Unless running locally, uses a classloader created by the project from this task's
     * own classloader instead of the inherited behaviour.
     *
     */
    @Override
    public void createAndSetClassLoader(){
        // Outside local mode a new project classloader is built with this task's own classloader
        // as parent and no extra path, and it becomes the thread context loader so lookups through
        // the context loader see the task's classes; local runs keep the inherited setup.
        if(!isLocal()){
            classLoader =
                    getProject().createClassLoader(this.getClass().getClassLoader(), null);
            classLoader.setThreadContextLoader();            
        }else{
        super.createAndSetClassLoader();
    }
    }

    /**
     * True when the command's "local" argument holds a true value; it picks the classloader branch
     * above.
     */
    public boolean isLocal() {
        return cmd.getValueAsBoolean("local");
    }

    /**
     * Ant maps an attribute to the method named set plus its lower-cased name, so each of these
     * setters exposes one attribute to every task that inherits it; all of them pass the raw
     * string to checkAndPutvalue unconverted.
     */
    public void setadminurl(String value){
        checkAndPutvalue(value);
    }
    public void setuser(String value) {
        checkAndPutvalue(value);
    }

    public void setpassword(String value) {
        checkAndPutvalue(value);
    }

    public void setidentitydomain(String value) {
        checkAndPutvalue(value);
    }

    public void setdatacenter(String value) {
        checkAndPutvalue(value);
    }

    public void setgroupby(String value) {
        checkAndPutvalue(value);
    }

    public void setserviceinstance(String value) {
        checkAndPutvalue(value);
    }

    public void setapplication(String value) {
        checkAndPutvalue(value);
    }

    public void setpath(String value) {
        checkAndPutvalue(value);
    }
    public void setlocal(String value) {
        checkAndPutvalue(value);
    }

    public void setworkmanager(String value) {
        checkAndPutvalue(value);
    }

    public void setsorton(String value) {
        checkAndPutvalue(value);
    }
    public void setstatus(String value) {
        checkAndPutvalue(value);
    }
    public void setclasspath(String value) {
        checkAndPutvalue(value);
    }
    public void setlimit(String value) {
        checkAndPutvalue(value);
    }

    public void setignorehostnameverification(String value) {
        checkAndPutvalue(value);
    }
    public void settrustservercert(String value) {
        checkAndPutvalue(value);
    }
    public void setapplicationtype(String value) {
        checkAndPutvalue(value);
    }
    public void settruststore(String value) {
        checkAndPutvalue(value);
    }
    public void settruststorepassword(String value) {
        checkAndPutvalue(value);
    }

    public void setdebug(String value) {
        checkAndPutvalue(value);
    }

    public void setgrid(String value) {
        checkAndPutvalue(value);
    }

    public void setgridwidth(String value) {
        checkAndPutvalue(value);
    }
    public void setjobid(String value) {
        checkAndPutvalue(value);
    }
    public void set(String value) {
        checkAndPutvalue(value);
    }
    public void setlog(String value) {
        checkAndPutvalue(value);
    }
    public void setnohttpproxy(String value) {
        checkAndPutvalue(value);
    }
    public void sethttpproxy(String value) {
        checkAndPutvalue(value);
    }
    public void setoutput(String value) {
        checkAndPutvalue(value);
    }
    public void setmoduleuri(String value){
        checkAndPutvalue(value);
    }
    public void setdigested(String value){
        checkAndPutvalue(value);
    }
    public void setverbose(String value){
        checkAndPutvalue(value);
    }
    public void setserver(String value){
        checkAndPutvalue(value);
    }
    public void setdatasource(String value){
        checkAndPutvalue(value);
    }
    public void setdescending(String value){
        checkAndPutvalue(value);
    }
    public void setcluster(String value){
        checkAndPutvalue(value);
    }
    public void setadminstate(String value){
        checkAndPutvalue(value);
    }
    public void setlibrary(String value){
        checkAndPutvalue(value);
    }
    public void setspecversion(String value){
        checkAndPutvalue(value);
    }
    public void setimplversion(String value){
        checkAndPutvalue(value);
    }

    public void sethelp(String value){
        checkAndPutvalue(value);
    }
    public void setforce(String value){
        checkAndPutvalue(value);
    }
    public void settimeout(String value){
        checkAndPutvalue(value);
    }
    public void setkey(String value){
        checkAndPutvalue(value);
    }
    public void setkeyuser(String value){
        checkAndPutvalue(value);
    }
    public void setkeypassword(String value){
        checkAndPutvalue(value);
    }
    public void setmap(String value){
        checkAndPutvalue(value);
    }
    public void setalias(String value){
        checkAndPutvalue(value);
    }
    public void setcertfiletype(String value){
        checkAndPutvalue(value);
    }
    public void setcommand(String value){
        checkAndPutvalue(value);
    }

    public void setautoexitonfailure(String value){
        checkAndPutvalue(value);
    }

    public void setvalidatespecialchars(String value){
        checkAndPutvalue(value);
    }

    /**
     * A null name sets nothing, which lets callers pass optional property names straight through;
     * the name is trimmed, so " app.url " becomes "app.url". An existing property is overwritten
     * with setProperty, while a new one is created only for a non-null value.
     */
    public void setAntProperty(String name, String val) {
        if (name != null){
            name = name.trim();
        if (getProject().getProperty(name) != null) {
            getProject().setProperty(name, val);
        } else if (val != null) {
            getProject().setNewProperty(name, val);
        }
    }
    }

    @Override
    protected boolean supportsNestedClassPath() {
        // Nested classpath elements are accepted only when the command defines a "classpath"
        // argument.
        CommandLineArg cp = cmd.getArgs().get("classpath");
        return cp != null;
    }
    
    @Override
    protected boolean supportsNestedFileList() {
        // Nested file lists are accepted only when getExtraArgs returns non-null.
        return cmd.getExtraArgs() != null;
    }
}
