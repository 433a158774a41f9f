/*
 * Keeps the .wsar archives in a deploy directory deployed through a DeployManager. start() first
 * runs initDeploy on the caller's thread. initDeploy deploys archives that getDeployedWSARs does
 * not report and records every archive in watchedWSARs with its modification time. Then a thread
 * runs run(), which after each check interval registers new archives, undeploys services whose
 * archive is gone, and redeploys archives whose file is newer than the recorded time. deploy(path,
 * serviceName) runs one such pass on demand. A DeployException from any pass goes to
 * processDeployException, which moves the failing archive into a deploy_failed folder or deletes
 * it.
 */
package org.beltavex.soap.server.deploy;

import java.io.File;
import java.io.FilenameFilter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import org.beltavex.soap.util.i18n.Message;
import org.beltavex.soap.util.logging.Log;
import org.beltavex.soap.util.logging.LogFactory;

/**
 * <p>自动部署器</p>
 *
 */
public class AutoDeployer implements Runnable {

    private static final String WSAR_EXT = ".wsar";

    /**
     * Must equal the length of WSAR_EXT. It is used both to test the suffix and to cut it off to
     * form the service name.
     */
    private static final int EXT_LENGTH = 5;

    private static final long ZERO = 0L;

    /**
     * Sub-directory of the deploy directory that receives archives whose deployment threw
     * DeployException.
     */
    private static final String DEPLOY_FAILED_DIR = "deploy_failed";

    private static Log log =
            LogFactory.getLog(AutoDeployer.class.getName());

    /**
     * 过滤WSAR文件
     */
    private final FilenameFilter filter =
            new FilenameFilter() {
                // Accepts only regular files whose name is longer than five characters and ends in
                // .wsar, ignoring case. For example, "a.wsar" (length 6) gives substring(1, 6) =
                // ".wsar" and is accepted. A file named just ".wsar" is rejected because it would
                // yield an empty service name.
                public boolean accept(File dir, String filename) {

                    // 判断参数
                    File file = new File(dir, filename);
                    if (file == null || !file.isFile()) {
                        return false;
                    }

                    // 判断文件后缀名是否为.wsar
                    String fn = file.getName();
                    int len = fn.length();
                    if (EXT_LENGTH < len) {
                        String ext = fn.substring(len - EXT_LENGTH, len);
                        return ext.equalsIgnoreCase(WSAR_EXT);
                    }

                    return false;
                }
            };

    /**
     * Used by initDeploy, run, deploy and undeploy. The no-argument constructor leaves it null.
     */
    private DeployManager gDeployManager = null;

    /** 监视服务的hashmap，key:serviceName, value:DeployInfo */
    private HashMap watchedWSARs = new HashMap();

    /**
     * Set true by start() and false by stop() or by a non-positive check interval. The loop tests
     * it once per cycle, so stop() takes effect only after the current sleep and pass finish.
     */
    private boolean running = false;

    /**
     * 构造函数
     */
    public AutoDeployer() {
    }

    /**
     * 构造函数,带参数
     * @param deployManager DeployManager
     */
    public AutoDeployer(DeployManager deployManager) {
        gDeployManager = deployManager;
    }

    /**
     * 启动自动发布进程
     */
    public void start() {
        // 初始化
        initDeploy();

        // 启动Deploy线程
        running = true;
        // initDeploy has already finished before the thread starts, so run sees the modification
        // times recorded at startup and does not redeploy unchanged archives.
        new Thread(this, "Auto Deployer").start();
    }

    /**
     * 停止自动发布进程
     */
    public void stop() {
        // 停止Deploy线程
        running = false;
    }

    /**
     * Deploy线程
     */
    public synchronized void run() {
        // 临时变量
        long lm = 0L;
        // These are declared outside the loop so the DeployException handler receives the
        // DeployInfo and modification time of the entry being processed when the exception was
        // thrown.
        File deployDir = null;
        DeployInfo deployInfo = null;
        File[] wsarFiles = null;

        // 获取部署器的状态量
        DeployManager deployManager = gDeployManager;
        Iterator iterator = null;
        while (running) {

            // 获取检查时间
            long checkInterval = DeployManager.getCheckInterval();

            // 检查时间大于0，进行检查。否则退出
            if (ZERO < checkInterval) {
                try {
                    // The interval is re-read every cycle, so a changed value applies from the
                    // next cycle. If the sleep is interrupted, the interruption is logged and the
                    // pass still runs.
                    Thread.sleep(checkInterval);
                } catch (InterruptedException ex) {
                    log.error(ex);
                }

                try {
                    deployDir = new File(DeployManager.getDeployDir());
                    if (null == deployDir) {
                        continue;
                    }

                    // 取得部署目录下的WSAR文件名
                    wsarFiles = deployDir.listFiles(filter);
                    // listFiles returns null when the path is not a readable directory. The pass
                    // is then skipped and retried after the next sleep.
                    if (null == wsarFiles) {
                        continue;
                    }

                    // 如果部署目录下存在WSAR文件
                    String wsarFileName = "";
                    String serviceName = "";
                    URL wsarDeploySpaceUrl = null;
                    URL wsarWorkSpaceURL = null;
                    for (int i = 0; i < wsarFiles.length; i++) {
                        wsarFileName = wsarFiles[i].getName();
                        // Service name is the file name minus its last five characters, for
                        // example "Order.WSAR" gives "Order". Two files differing only in the case
                        // of the extension map to the same key.
                        serviceName = wsarFileName.substring(0, wsarFileName.length() - EXT_LENGTH);
                        /** 查看的service是否已经监视，如果没有添加到监视的hashmap中 */
                        if (null == watchedWSARs.get(serviceName)) {
                            // Only names not yet in watchedWSARs are registered. No modification
                            // time is set here, so the check below decides whether to deploy.
                            wsarDeploySpaceUrl = wsarFiles[i].toURL();
                            wsarWorkSpaceURL =
                                    new File(new File(DeployManager.getWorkingDir()),
                                             wsarFiles[i].getName()).toURL();

                            deployInfo = new DeployInfo();
                            deployInfo.setServiceName(serviceName);
                            deployInfo.setSource(wsarDeploySpaceUrl);
                            deployInfo.setDestination(wsarWorkSpaceURL);
                            watchedWSARs.put(serviceName, deployInfo);
                        }
                    }

                    /** 遍历监视的service */
                    iterator = watchedWSARs.values().iterator();
                    // Removal goes through iterator.remove(), so the map can shrink during the
                    // walk without ConcurrentModificationException.
                    while (iterator.hasNext()) {
                        URL url = null;
                        File currentFile = null;
                        deployInfo = (DeployInfo) iterator.next();
                        url = deployInfo.getSource();
                        currentFile = new File(url.getPath());

                        /** 判断WSAR文件是否存在 */
                        if (!currentFile.exists()) {
                            // A vanished archive's entry is dropped only if its service was
                            // deployed. Otherwise the entry stays and is rechecked on every pass.
                            if (deployManager.isServiceDeployed(deployInfo.getServiceName())) {
                                gDeployManager.undeploy(deployInfo.getServiceName());
                                iterator.remove();
                            }
                            continue;
                        }

                        /** 判断WSAR文件的修改时间是否已经改变 */
                        lm = currentFile.lastModified();
                        // Skips only when a non-zero time is recorded and it is not older than the
                        // file. For example, recorded 1500 and file 1500 skips, while recorded
                        // 1000 and file 1500 redeploys.
                        if ((ZERO != deployInfo.getLastModified() &&
                                deployInfo.getLastModified() >= lm)) {
                            continue;
                        }

                        /** 部署WSAR文件 */
                        if (deployManager.isServiceDeployed(deployInfo.getServiceName())) {
                            // The running service is undeployed first so that the new archive
                            // replaces it.
                            gDeployManager.undeploy(deployInfo.getServiceName());
                        }
                        log.info(Message.getMessage("Info_SD_deploy0",
                                                    deployInfo.getServiceName()));
                        gDeployManager.deploy(currentFile);
                        // The time is recorded only after deploy returns. A DeployException leaves
                        // this loop, so the remaining entries wait for the next pass.
                        deployInfo.setLastModified(lm);
                    }

                } catch (MalformedURLException ex) {
                    log.error(ex);
                } catch (DeployException ex) {
                    processDeployException(ex, deployInfo, lm);
                } catch (Exception ex) {
                    log.fatal(ex);
                }
            } else {
                // A non-positive interval ends the thread and marks the deployer as stopped. Only
                // another start() resumes polling.
                this.running = false;
                return;
            }
        }
    }

    /**
     * 自动发布器运行状态
     * @return boolean
     */
    public boolean isRunning() {
        return this.running;
    }

    /**
     * 初次部署，部署尚未部署的WSAR文件并加入监视
     */
    private void initDeploy() {
        // 临时变量
        File deployDir = null;
        // Services the manager reports as already deployed, keyed by service name. Only
        // containsKey is used on it.
        HashMap firstSkipedWSARs = null;
        File[] wsarFiles = null;

        String serviceName = "";
        URL wsarDeploySpaceUrl = null;
        URL wsarWorkSpaceURL = null;
        DeployInfo deployInfo = null;
        long lm = 0L;

        try {
            /** 获取已经部署的service */
            firstSkipedWSARs = gDeployManager.getDeployedWSARs();

            /** 获取部署目录 */
            deployDir = new File(DeployManager.getDeployDir());
            if (null == deployDir) {
                return;
            }

            wsarFiles = deployDir.listFiles(filter);
            if (null == wsarFiles) {
                return;
            }

            // 如果部署目录下存在WSAR文件
            String wsarFileName = "";
            for (int i = 0; i < wsarFiles.length; i++) {
                File currentFile = wsarFiles[i];
                wsarFileName = currentFile.getName();
                serviceName = wsarFileName.substring(0, wsarFileName.length() - EXT_LENGTH);

                wsarDeploySpaceUrl = currentFile.toURL();
                wsarWorkSpaceURL =
                        new File(new File(DeployManager.getWorkingDir()), currentFile.getName()).
                        toURL();

                /** 添加监视的Service */
                deployInfo = new DeployInfo();
                deployInfo.setServiceName(serviceName);
                deployInfo.setSource(wsarDeploySpaceUrl);
                deployInfo.setDestination(wsarWorkSpaceURL);
                lm = currentFile.lastModified();

                /** 如果获取的WSAR文件没有被部署，部署 */
                if (!firstSkipedWSARs.containsKey(serviceName)) {
                    // Archives whose service is already deployed are not deployed again, but they
                    // are still watched with their current time. They are redeployed only when
                    // their file changes.
                    log.info(Message.getMessage("Info_SD_deploy0", serviceName));
                    gDeployManager.deploy(currentFile);
                }

                // If a deploy throws, the loop ends here. Archives later in the array are then
                // neither deployed nor watched by this call, and are left for run to register.
                deployInfo.setLastModified(lm);
                watchedWSARs.put(serviceName, deployInfo);
            }

        } catch (MalformedURLException ex) {
            log.error(ex);
        } catch (DeployException ex) {
            processDeployException(ex, deployInfo, lm);
        } catch (Exception ex) {
            log.fatal(ex);
        }
    }

    /**
     * 处理部署异常
     * @param ex DeployException
     * @param deployInfo DeployInfo
     * @param lastModified long
     */
    private void processDeployException(DeployException ex, DeployInfo deployInfo,
                                        long lastModified) {
        File wsarFailDir = null;
        File wsarFile = null;

        String sTime = null;
        String newFileName = null;
        File wsarFailFile = null;

        // Stores the failing file's time on its entry before the file is moved away.
        deployInfo.setLastModified(lastModified);

        /** 部署失败的文件存放目录 */
        wsarFailDir = new File(new StringBuffer(String.valueOf(DeployManager.getDeployDir())).
                               append(File.separator).append(DEPLOY_FAILED_DIR).toString());

        /** 如果目录不存在，创建目录 */
        if (!wsarFailDir.exists()) {
            // mkdir creates only this one level, so the deploy directory itself must already
            // exist.
            wsarFailDir.mkdir();
        }

        wsarFile = new File(deployInfo.getSource().getPath());

        // The millisecond timestamp keeps repeated failures of the same service apart. For
        // example, service Order failing at time 123456 becomes deploy_failed/Order.123456.wsar.
        sTime = String.valueOf((new Date()).getTime());
        newFileName = new StringBuffer(String.valueOf(wsarFailDir.getAbsolutePath())).
                      append(File.separator).append(deployInfo.getServiceName()).
                      append('.').append(sTime).
                      append(WSAR_EXT).
                      toString();

        log.error(Message.getMessage("ERR_SD_deploy00", deployInfo.getServiceName(), newFileName),
                  ex);

        /** 移动WSAR文件到部署失败目录,文件名加时间戳；移动失败则删除 */
        wsarFailFile = new File(newFileName);
        // If the rename fails, the archive is deleted instead. Each outcome logs its own message
        // key.
        if (!wsarFile.renameTo(wsarFailFile)) {
            if (wsarFile.delete()) {
                log.error(Message.getMessage("ERR_SD_deploy01", deployInfo.getServiceName()));
            } else {
                log.error(Message.getMessage("ERR_SD_deploy02", deployInfo.getServiceName()));
            }
        }
    }

    /**
     * 部署WSAR文件
     *
     * @param path String
     * @param serviceName String
     * @throws DeployException
     */
    public void deploy(String path, String serviceName) throws DeployException {
        // Registers the given archive if its service is not yet watched, then runs the same pass
        // as run over every watched service, not just this one. DeployException is handled inside
        // the method and not rethrown.
        DeployInfo deployInfo = null;
        DeployManager deployManager = gDeployManager;
        long lm = 0L;
        Iterator iterator = null;

        try {
            File wsarFile = new File(path);
            wsarFile.getName();
            if (null == watchedWSARs.get(serviceName)) {
                URL wsarDeploySpaceUrl = wsarFile.toURL();
                URL wsarWorkSpaceURL =
                        new File(new File(DeployManager.getWorkingDir()), wsarFile.getName()).
                        toURL();

                deployInfo = new DeployInfo();
                deployInfo.setServiceName(serviceName);
                deployInfo.setSource(wsarDeploySpaceUrl);
                deployInfo.setDestination(wsarWorkSpaceURL);
                watchedWSARs.put(serviceName, deployInfo);
            }

            /** 遍历监视的service */
            iterator = watchedWSARs.values().iterator();
            while (iterator.hasNext()) {
                URL url = null;
                File currentFile = null;
                deployInfo = (DeployInfo) iterator.next();
                url = deployInfo.getSource();
                currentFile = new File(url.getPath());

                /** 判断WSAR文件是否存在 */
                if (!currentFile.exists()) {
                    if (deployManager.isServiceDeployed(deployInfo.getServiceName())) {
                        gDeployManager.undeploy(deployInfo.getServiceName());
                        iterator.remove();
                    }
                    continue;
                }

                /** 判断WSAR文件的修改时间是否已经改变 */
                lm = currentFile.lastModified();
                if ((ZERO != deployInfo.getLastModified() &&
                        deployInfo.getLastModified() >= lm)) {
                    continue;
                }

                /** 部署WSAR文件 */
                if (deployManager.isServiceDeployed(deployInfo.getServiceName())) {
                    gDeployManager.undeploy(deployInfo.getServiceName());
                }
                log.info(Message.getMessage("Info_SD_deploy0", deployInfo.getServiceName()));
                gDeployManager.deploy(currentFile);
                deployInfo.setLastModified(lm);
            }

        } catch (MalformedURLException ex) {
            log.error(ex);
        } catch (DeployException ex) {
            processDeployException(ex, deployInfo, lm);
        } catch (Exception ex) {
            log.fatal(ex);
        }
    }

    /**
     * 卸载WSAR文件
     *
     * @param serviceName String
     * @throws DeployException
     */
    public void undeploy(String serviceName) throws DeployException {
        // Only the manager is told to undeploy, and the watch entry remains. An unchanged archive
        // file is then not redeployed, because its recorded time still matches.
        gDeployManager.undeploy(serviceName);
    }

}
