/*
 * Runs download jobs one after another on a single worker thread inside a foreground service and
 * shows progress in a notification. The static sets and the tokens map outlive any one instance. A
 * job's random token lets only the newest job for an id write final state or clear shared entries.
 * Each job saves queued metadata, verifies the account, deletes old files and downloads through
 * OfflineMedia. It ends as ready, cancelled or error, and the jobs counter stops the service after
 * the last one.
 */
package com.talvotra.ui;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public final class OfflineDownloadService extends Service {
    /**
     * Ids with an accepted, unfinished job; while an id is present, a repeated start for it is
     * rejected.
     */
    private static final Set<String> pending=Collections.synchronizedSet(new HashSet<String>());
    /**
     * Ids asked to stop, checked before downloading, inside the progress callback and after
     * download.
     */
    private static final Set<String> cancelled=Collections.synchronizedSet(new HashSet<String>());
    private static final ConcurrentHashMap<String,String> tokens=new ConcurrentHashMap<String,String>();
    private ExecutorService worker=Executors.newSingleThreadExecutor();
    /**
     * Accepted jobs still running; the service stops when this reaches zero and is still zero on
     * the main thread, where a start accepted meanwhile has counted its job.
     */
    private AtomicInteger jobs=new AtomicInteger();
    static boolean busy(String id){return pending.contains(id);} static void cancel(String id){cancelled.add(id);}
    public IBinder onBind(Intent i){return null;}
    /**
     * Creates the low-importance channel and sets it by reflection on API 26+. The fixed id means
     * each call replaces the same notification, and tapping it opens the library. If any step
     * fails, the service stops.
     */
    private void notice(String text){try{NotificationManager manager=(NotificationManager)getSystemService(NOTIFICATION_SERVICE);if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){Class<?> channelClass=Class.forName("android.app.NotificationChannel");Object channel=channelClass.getConstructor(String.class,CharSequence.class,int.class).newInstance("talvotra-downloads","Downloads",NotificationManager.IMPORTANCE_LOW);NotificationManager.class.getMethod("createNotificationChannel",channelClass).invoke(manager,channel);}Notification.Builder builder=new Notification.Builder(this).setSmallIcon(android.R.drawable.stat_sys_download).setContentTitle("TalvoTra · Downloads").setContentText(text).setOngoing(true);if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O)Notification.Builder.class.getMethod("setChannelId",String.class).invoke(builder,"talvotra-downloads");builder.setContentIntent(PendingIntent.getActivity(this,0,new Intent(this,OfflineLibraryActivity.class),PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE));startForeground(7301,builder.build());}catch(Exception e){stopSelf();}}
    /**
     * notice runs before any early return so startForeground follows startForegroundService. A
     * rejected start stops the service only when no job is running.
     */
    public int onStartCommand(Intent intent,int flags,int startId){notice("Preparando download…");if(intent==null){stopSelf();return START_NOT_STICKY;}final String id=intent.getStringExtra("id"),owner=intent.getStringExtra("owner");if(id==null||!id.matches("[A-Za-z0-9_-]{1,100}")||!Offline.owner(this).equals(owner)||pending.contains(id)){if(jobs.get()==0){stopForeground(true);stopSelf();}return START_NOT_STICKY;}
        // A fresh token replaces any older one for this id and is recorded in mine for onDestroy.
        // Any earlier cancel is cleared, and a failure to save queued metadata is ignored.
        final String token=UUID.randomUUID().toString();tokens.put(id,token);mine.put(id,token);pending.add(id);cancelled.remove(id);jobs.incrementAndGet();final String series=intent.getStringExtra("series"),title=intent.getStringExtra("title");try{JSONObject queued=new JSONObject().put("id",id).put("series",series).put("title",title).put("owner",owner).put("status","queued");Offline.save(Offline.dir(this,id),queued);}catch(Exception ignored){}
        // The progress callback reports cancellation when the token changed, the id was cancelled
        // or the account switched. It saves progress at most once per second: 5242880 bytes shows
        // 5 MB. Unknown host, timeout and connect errors get a connection message. At zero jobs a
        // main-thread check stops the service, unless a new start counted a job first.
        worker.execute(new Runnable(){public void run(){File d=Offline.dir(OfflineDownloadService.this,id);JSONObject meta=Offline.meta(d);try{if(!owner.equals(Offline.owner(OfflineDownloadService.this)))throw new IOException("A conta foi alterada.");Offline.verify(OfflineDownloadService.this);if(cancelled.contains(id))throw new IOException("Download cancelado.");File[] old=d.listFiles();if(old!=null)for(File x:old)if(!x.getName().equals("download.json"))Offline.remove(x);meta.put("status","downloading");Offline.save(d,meta);notice(series+" · "+title);GuestPlayback.Result result=GuestPlayback.resolve(GuestPlayback.endpoint(OfflineDownloadService.this,id));File file=new OfflineMedia(d,new OfflineMedia.Progress(){public boolean cancelled(){return!token.equals(tokens.get(id))||cancelled.contains(id)||!owner.equals(Offline.owner(OfflineDownloadService.this));}public void bytes(long done)throws IOException{long now=System.currentTimeMillis();if(now-last>1000){last=now;try{meta.put("bytes",done);Offline.save(d,meta);notice("Baixando · "+(done/1048576)+" MB");}catch(Exception e){throw new IOException("Falha ao salvar progresso.");}}}}).download(result.url);if(!token.equals(tokens.get(id))||cancelled.contains(id))throw new IOException("Download cancelado.");meta.put("status","ready").put("file",file.getName()).put("error","");Offline.save(d,meta);}catch(Exception e){try{if(token.equals(tokens.get(id))){meta.put("status",cancelled.contains(id)?"cancelled":"error").put("error",e instanceof UnknownHostException||e instanceof SocketTimeoutException||e instanceof ConnectException?"Sem conexão. Conecte-se à internet e toque em Baixar novamente.":e.getMessage()==null?"Não foi possível baixar o episódio.":e.getMessage());}if(token.equals(tokens.get(id)))Offline.save(d,meta);}catch(Exception ignored){}}finally{if(token.equals(tokens.get(id))){pending.remove(id);cancelled.remove(id);tokens.remove(id);mine.remove(id);}if(jobs.decrementAndGet()==0)new Handler(Looper.getMainLooper()).post(new Runnable(){public void run(){if(jobs.get()==0){stopForeground(true);stopSelf();}}});}}});
        return START_NOT_STICKY;}
    private final Map<String,String> mine=new ConcurrentHashMap<String,String>(); private long last;
    /**
     * Releases and cancels only ids whose current token this instance issued, then interrupts the
     * worker.
     */
    public void onDestroy(){for(Map.Entry<String,String> entry:mine.entrySet())if(entry.getValue().equals(tokens.get(entry.getKey()))){tokens.remove(entry.getKey());cancelled.add(entry.getKey());pending.remove(entry.getKey());}worker.shutdownNow();super.onDestroy();}
    /**
     * On a foreground-service timeout it marks every pending id cancelled while holding the set's
     * lock, then stops.
     */
    @Override
    public void onTimeout(int startId,int reason){synchronized(pending){for(String id:pending)cancelled.add(id);}stopForeground(true);stopSelf();}
}
