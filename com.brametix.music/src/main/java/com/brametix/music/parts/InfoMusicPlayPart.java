/*
 * Builds an audio player view: a seek bar between elapsed and total time labels, play/pause and
 * stop buttons, a volume slider, and a browser pane that shows lyrics for the selected music file.
 * A selection arrives through receiveSelectedEntity, which hands a MusicFileEntity to itemChanged.
 * itemChanged stores it, starts playback through play, and fills the pane from the file's own
 * lyrics or, failing that, from a web page fetched in a background job. Playback runs in a vlcj
 * AudioPlayerComponent, built last in postConstruct, whose event callbacks push time, position and
 * button state back onto the UI thread. Two static fields, volume and stopFlag, carry the chosen
 * volume and the stopped state between calls and are shared by every instance.
 */
package com.brametix.music.parts;

import com.brametix.core.parts.AMPart;
import com.brametix.entity.AMEntity;
import com.brametix.entity.MusicFileEntity;
import com.brametix.music.parser.MusicParser;
import com.brametix.music.webservice.melon.MelonConstants;
import com.brametix.nebula.nebulaslider.NebulaSliderCustom;
import com.brametix.resource.AMImages;
import com.brametix.ui.AMColor;
import com.brametix.ui.AMDialog;
import com.brametix.util.NetworkUtil;
import com.brametix.util.TimeUtils;
import com.brametix.util.Utils;

import jakarta.annotation.PostConstruct;
import jakarta.annotation.PreDestroy;
import jakarta.inject.Inject;

import java.io.IOException;
import java.util.List;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.ui.di.UIEventTopic;
import org.eclipse.e4.ui.di.UISynchronize;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Entities;
import org.jsoup.safety.Safelist;
import org.jsoup.select.Elements;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import uk.co.caprica.vlcj.player.base.MediaPlayer;
import uk.co.caprica.vlcj.player.base.MediaPlayerEventAdapter;
import uk.co.caprica.vlcj.player.component.AudioPlayerComponent;

public class InfoMusicPlayPart extends AMPart<AMEntity>{

    private static final Logger logger = LoggerFactory.getLogger(InfoMusicPlayPart.class);
    @Inject
    private UISynchronize sync;

    /**
     * Written only by itemChanged; play and the lyrics job both read it.
     */
    private MusicFileEntity entity;

    /**
     * Ranges 0..1000, so the value counts thousandths of the track rather than seconds.
     */
    NebulaSliderCustom progressSlider;
    NebulaSliderCustom volumeSlider;
    Browser viewer;
    boolean moving =false;
    Button playPauseBtn;
    Button stopBtn;

    AudioPlayerComponent audioPlayer;

    /**
     * Volume on the slider's 0..200 scale, default 100. Because it is static, it outlives a closed
     * part, and mediaPlayerReady reapplies it to each newly loaded file.
     */
    static int volume = 100;
    /**
     * Set by the stop button. While true, itemChanged only records a new selection, and the next
     * play/pause press reloads the file through play instead of resuming it.
     */
    static boolean stopFlag = false;

    Label lblCurrentTime;
    Label lblTotalTime;

    @Inject
    public InfoMusicPlayPart() {}

    @PostConstruct
    public void postConstruct(Composite parent) {
        mPart.setLabel("Player");

        GridLayoutFactory.fillDefaults().numColumns(1).margins(0,0).spacing(0,0).applyTo(parent);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(parent);

        // Top Composite
        Composite topComp = new Composite(parent, SWT.NONE);
        GridLayoutFactory.fillDefaults().numColumns(3).margins(0,0).spacing(5,5).applyTo(topComp);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(topComp);
            // Current Time
            lblCurrentTime = new Label(topComp, SWT.NONE);
            lblCurrentTime.setText("00:00");
            GridDataFactory.fillDefaults().grab(false, false).align(SWT.BEGINNING, SWT.CENTER).applyTo(lblCurrentTime);
            // NebulaSlider
            Color barColor = AMColor.getColor(200, 200, 200);
            Color barSelectionColor = AMColor.getColor(41,128,185);
            Color selectorColor = AMColor.getColor(22,99,166);
            progressSlider = new NebulaSliderCustom(topComp, SWT.NONE, barColor, barSelectionColor, selectorColor);
            progressSlider.setMinimum(0);
            progressSlider.setMaximum(1000);
            progressSlider.setValue(0);
            GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.CENTER).applyTo(progressSlider);
            progressSlider.addSelectionListener(new SelectionAdapter() {
            @Override
                public void widgetSelected(SelectionEvent e) {
                int value = progressSlider.getValue();
                // The seek handler divides by 1000 to get vlcj's 0..1 position, so slider value
                // 375 seeks to 0.375 of the track.
                float movePos = (float)(value)/1000;
                audioPlayer.mediaPlayer().controls().setPosition(movePos);
               }

            });
            // Total Time
            lblTotalTime = new Label(topComp, SWT.NONE);
            lblTotalTime.setText("00:00");
            GridDataFactory.fillDefaults().grab(false, false).align(SWT.BEGINNING, SWT.CENTER).applyTo(lblTotalTime);

        // Control Composite
        Composite controlComp = new Composite(parent, SWT.NONE);
        GridLayoutFactory.fillDefaults().numColumns(3).margins(0,0).spacing(5,2).applyTo(controlComp);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(controlComp);

            // Left
            Composite leftComp = new Composite(controlComp, SWT.NONE);
            GridLayoutFactory.fillDefaults().numColumns(1).margins(0,0).spacing(0,0).applyTo(leftComp);
            GridDataFactory.fillDefaults().grab(true, false).applyTo(leftComp);

            // Center
            Composite centerComp = new Composite(controlComp, SWT.NONE);
            GridLayoutFactory.fillDefaults().numColumns(3).margins(0,0).spacing(0,0).applyTo(centerComp);
            GridDataFactory.fillDefaults().grab(false, false).applyTo(centerComp);
                // Play/Pause Button
                playPauseBtn = new Button(centerComp, SWT.PUSH);
                playPauseBtn.setImage(AMImages.Music_Play.getImage());
                GridDataFactory.fillDefaults()
                        .grab(false, false).align(SWT.BEGINNING, SWT.CENTER).applyTo(playPauseBtn);
                playPauseBtn.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> {
                    // After a stop the media has to be loaded again, so play is called. Otherwise
                    // the button toggles between pause and play according to the player's current
                    // state.
                    if(stopFlag) {
                        play(entity);
                    } else {
                        if (audioPlayer.mediaPlayer().status().isPlaying()) {
                            audioPlayer.mediaPlayer().controls().pause();
                        } else {
                            audioPlayer.mediaPlayer().controls().play();
                        }
                    }
                    // Cleared at once so that a second press toggles instead of reloading, without
                    // waiting for the asynchronous playing callback.
                    stopFlag = false;
                }));
                // Stop Button
                stopBtn = new Button(centerComp, SWT.PUSH);
                stopBtn.setImage(AMImages.Music_Stop.getImage());
                GridDataFactory.fillDefaults()
                        .grab(false, false).align(SWT.BEGINNING, SWT.CENTER).applyTo(stopBtn);
                stopBtn.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> {
                    // Set before stopping so that a selection made while stopped does not start
                    // playback. The slider and icon are reset here because the stopped callback
                    // does not touch the slider.
                    stopFlag = true;
                    progressSlider.setValue(0);
                    playPauseBtn.setImage(AMImages.Music_Play.getImage());
                    audioPlayer.mediaPlayer().controls().stop();
                }));
                stopBtn.setSelection(stopFlag);

                //Right
                Composite rightComp = new Composite(controlComp, SWT.NONE);
                GridLayoutFactory.fillDefaults().numColumns(2).margins(0,0).spacing(3,0).applyTo(rightComp);
                GridDataFactory.fillDefaults().grab(false, false).applyTo(rightComp);
                    //Volume Icon
                    Label vol = new Label(rightComp, SWT.NONE);
                    vol.setImage(AMImages.Music_Vol_Large.getImage());
                    GridDataFactory.fillDefaults().grab(false, false).align(SWT.BEGINNING, SWT.CENTER).applyTo(vol);
                    //Volume Slider
                    Color barColor2 = AMColor.getColor(200, 200, 200);
                    Color barSelectionColor2 = AMColor.getColor(174,237,130);
                    Color selectorColor2 = AMColor.getColor(93,153,51);
                    volumeSlider = new NebulaSliderCustom(rightComp, SWT.NONE, barColor2, barSelectionColor2, selectorColor2);
                    volumeSlider.setMinimum(0);
                    // The range 0..200 lets the user go above the default of 100, and the value is
                    // passed to setVolume unchanged.
                    volumeSlider.setMaximum(200);
                    volumeSlider.setValue(volume);
                    GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.CENTER).applyTo(volumeSlider);
                    // This layout data replaces the one applied just above, so the slider keeps a
                    // width hint of about 80 pixels instead of filling the row.
                    volumeSlider.setLayoutData(
                            GridDataFactory.fillDefaults().grab(false, true)
                            .align(SWT.BEGINNING, SWT.CENTER).hint(80, SWT.DEFAULT).create());
                    volumeSlider.addSelectionListener(new SelectionAdapter() {
                        @Override
                        public void widgetSelected(SelectionEvent e) {
                            int newVol = volumeSlider.getValue();
                            // Moving the slider unmutes the player first so that the new level is
                            // heard.
                            if(audioPlayer.mediaPlayer().audio().isMute()){
                                audioPlayer.mediaPlayer().audio().setMute(false);
                            }
                            audioPlayer.mediaPlayer().audio().setVolume(newVol);
                            // Stored in the static field so that mediaPlayerReady can reapply it
                            // to the next file.
                            volume = newVol;
                        }
                    });
        viewer = new Browser(parent, SWT.BORDER | SWT.WRAP);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(viewer);

        // Created after the widgets because its callbacks refer to the labels, sliders and buttons
        // built above.
        createAudioComponent();
    }

    /**
     * Creates the player and registers one listener. vlcj calls these methods on its own threads,
     * so every widget update goes through sync.asyncExec. Each runnable checks isDisposed because
     * the part may be closed before the runnable runs.
     */
    public void createAudioComponent() {
        audioPlayer = new AudioPlayerComponent();
        audioPlayer.mediaPlayer().events().addMediaPlayerEventListener(
            new MediaPlayerEventAdapter() {
                @Override
                public void finished(MediaPlayer mediaPlayer) {
                    // Finish and error are only printed to standard output; the buttons are left
                    // as they are.
                    System.out.println("Audio Playback Finished.");
                }

                @Override
                public void error(MediaPlayer mediaPlayer) {
                    System.out.println("Failed to load Audio.");
                }
                @Override
                public void timeChanged(MediaPlayer mediaPlayer, long newTime) {
                    sync.asyncExec(() -> {
                        if(!lblCurrentTime.isDisposed()){
                            lblCurrentTime.setText(TimeUtils.musicFormatTime(newTime));
                        }
                    });
                }
                @Override
                public void positionChanged(MediaPlayer mediaPlayer, float newPosition) {
                    // Computed outside the runnable: position 0.42 becomes slider value 420,
                    // because the int cast truncates.
                    float movePos = newPosition * 1000;
                    sync.asyncExec(() -> {
                        if(!progressSlider.isDisposed()){
                            progressSlider.setValue((int)movePos);
                        }
                    });
                }
                @Override
                public void lengthChanged(MediaPlayer mediaPlayer, long newLength) {
                    sync.asyncExec(() -> {
                        if(!lblTotalTime.isDisposed()){
                            lblTotalTime.setText(TimeUtils.musicFormatTime(newLength));
                        }
                    });
                }
                @Override
                public void muted(MediaPlayer mediaPlayer, boolean muted) {
                    // do nothing
                }
                @Override
                public void playing(MediaPlayer mediaPlayer) {
                    sync.asyncExec(() -> {
                        // Any start of playback clears the stopped state, whichever call started
                        // it.
                        stopFlag = false;
                        if(!playPauseBtn.isDisposed()){
                            playPauseBtn.setImage(AMImages.Music_Pause.getImage());
                            stopBtn.setSelection(false);
                        }
                    });
                }
                @Override
                public void paused(MediaPlayer mediaPlayer) {
                    sync.asyncExec(() -> {
                        stopFlag = false;
                        if(!playPauseBtn.isDisposed()){
                            playPauseBtn.setImage(AMImages.Music_Play.getImage());
                            stopBtn.setSelection(false);
                        }
                    });
                }
                @Override
                public void stopped(MediaPlayer mediaPlayer) {
                    sync.asyncExec(() -> {
                        if(!playPauseBtn.isDisposed()){
                            playPauseBtn.setImage(AMImages.Music_Play.getImage());
                            // stopFlag is left unchanged here, so a stop coming from playerClear
                            // does not make the next selection wait for a button press.
                            stopBtn.setSelection(true);
                        }
                    });
                }
                @Override
                public void mediaPlayerReady(MediaPlayer mediaPlayer) {
                    sync.asyncExec(() -> {
                        // Each new media gets the stored volume, unmuted, so the level chosen for
                        // one track carries over to the next.
                        audioPlayer.mediaPlayer().audio().setMute(false);
                        audioPlayer.mediaPlayer().audio().setVolume(volume);
                    });
                }
            }
        );
    }

    /**
     * The argument is ignored and the entity field is always played. Callers have to set entity
     * first, as itemChanged does; with no item selected yet there is nothing to play.
     */
    public void play(MusicFileEntity _entity) {
        stopFlag = false;
        if(entity == null) return;
        // Loads the file without starting it, then sleeps 100 ms on the calling thread before
        // asking for playback. For the play/pause button, the calling thread is the UI thread.
        audioPlayer.mediaPlayer().media().startPaused(entity.getFilePath());
        try {
            Thread.sleep(100);
            audioPlayer.mediaPlayer().controls().play();
        } catch (Exception e) {
            e.printStackTrace();
            AMDialog.showException(e);
        }
    }

    /**
     * Records the selection and, unless playback is stopped, starts it and rebuilds the lyrics
     * page. Embedded lyrics are shown first. When they are empty and the file has a track id, a
     * page is fetched, and if it has a lyrics block it replaces the view.
     */
    public void itemChanged(MusicFileEntity selected) {
        this.entity = selected;
        // Returning here also skips the lyrics update, and a later play press calls play directly.
        // The pane is therefore rebuilt only on the next selection made while not stopped.
        if(stopFlag) return;

        play(entity);
        String lyrics = MusicParser.getLyrics(entity);
        // Empty lyrics are passed as they are; non-empty ones are escaped because getHtml inserts
        // them into the markup verbatim, inside a pre block that keeps their line breaks.
        viewer.setText(getHtml("", Utils.isEmpty(lyrics) ? lyrics : Entities.escape(lyrics), ""));

        // Not found Lyric from MP3, get lyric from Naver
        if(Utils.isEmpty(lyrics)) {
            String trackId = entity.getTrackId();
            if(Utils.isNotEmpty(trackId)) {
                String url = MelonConstants.lyricsHost() + "/lyric/index.nhn?trackId="+trackId;
                // The page is read in a background job so that a slow network does not freeze the
                // UI; its result is shown only while the item is still the selected one.
                Job.create("Lyrics", monitor -> {
                    try{
                        Document doc =
                            Jsoup.connect(url)
                                    .userAgent(NetworkUtil.USER_AGENT).get();
                        // Only the first lyrics block is used. If there is none, the job ends
                        // without touching the view.
                        Element lyric = doc.select("div#lyricText").first();
                        if(lyric != null) {
                            // SongInfo
                            Elements songInfosE = doc.select("div.section_info p.song_info span.info");
                            // Built as comma-separated "label: value" pairs, so two spans give,
                            // for example, "A: x, B: y". Spans that lack the em label or the link
                            // are skipped.
                            String songInfo = "";
                            if(songInfosE != null) {
                                for(Element songInfoE : songInfosE) {
                                    Element attr = songInfoE.select("em").first();
                                    Element value = songInfoE.select("a").first();
                                    if(attr != null && value != null) {
                                        if(Utils.isEmpty(songInfo)) {
                                            songInfo = Entities.escape(attr.text()) + ": " + Entities.escape(value.text());
                                        } else {
                                            songInfo += ", " + Entities.escape(attr.text()) + ": " + Entities.escape(value.text());
                                        }
                                    }
                                }
                                // Remote markup is reduced to jsoup's basic tag set before
                                // display. Pretty printing is turned off so that the whitespace
                                // inside the pre block stays as sent.
                                String lyricHtml = Jsoup.clean(lyric.html(), "", Safelist.basic(),
                                        new Document.OutputSettings().prettyPrint(false));
                                String html = getHtml(entity.getFilePath(), lyricHtml, songInfo);
                                sync.asyncExec(() -> {
                                    if(!viewer.isDisposed() && entity == selected) viewer.setText(html);
                                });
                            }
                        }
                    } catch(IOException ioe) {
                        ioe.printStackTrace();
                    }
                }).schedule();
            }
        }
    }

    /**
     * Fills a fixed page template by plain string replacement, so callers must pass songInfo and
     * lyric already escaped or cleaned. An empty string leaves the matching element empty.
     */
    private String getHtml(String filePath, String lyric, String songInfo) {
        StringBuffer html = new StringBuffer();
        // The page body turns off the context menu and dragging.
        html.append("<html><body style='margin: 0px; background: #FFFFFF;' oncontextmenu='return false' ondragstart='return false'>");
        html.append("<p style='font-size:12px; color:rgb(0,0,0);'>#{SONGINFO}<p>");
        html.append("<pre><span style='font-size:12px; color:rgb(50,50,150);'>#{LYRIC}</span></pre>");
        html.append("<br>");
        html.append("</body></html>");
        return html.toString()
                .replace("#{SRC}", filePath)
                .replace("#{SONGINFO}", songInfo)
                .replace("#{LYRIC}", lyric);
    }

    /**
     * Runs on the UI thread for each event on this topic. It blanks the pane and stops playback
     * but leaves stopFlag unchanged, so the next selection plays at once.
     */
    @Inject @Optional
    public void playerClear(@UIEventTopic("TOPIC_BRAMETIX/PRE_MODIFY_FILEITEM") String msg){
         viewer.setText("");
         audioPlayer.mediaPlayer().controls().stop();
    }

    @Override
    public void refresh() {
    }

    @Override
    protected void receiveSelectedEntity(List<Object> entityList) {
        // Only the first entry is used, and only when it is a MusicFileEntity; empty lists and
        // other types are ignored.
        if(!entityList.isEmpty() && entityList.get(0) instanceof MusicFileEntity) {
            itemChanged((MusicFileEntity)entityList.get(0));
        }
    }

    @PreDestroy
    public void preDestroy() {
        audioPlayer.mediaPlayer().controls().stop();
        audioPlayer.release();
    }
}
