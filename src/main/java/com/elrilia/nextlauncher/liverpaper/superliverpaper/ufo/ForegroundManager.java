/*
 * Owns the ordered list of foreground scenes (energy box, UFO, patrol aircraft, clock) drawn over
 * the wallpaper. List order is layer order: later entries are drawn later and get touches first.
 * The constructor registers a broadcast receiver, then builds each scene the foreground settings
 * enable, handing the box and UFO to the aircraft as targets. When a setting changes, the receiver
 * posts a task that calls the matching refresh method; it re-reads the setting and either inserts
 * a new scene at its computed layer or removes and disposes the old one, keeping the aircraft's
 * targets in step. dispose frees the scenes and unregisters the receiver.
 */
package com.elrilia.nextlauncher.liverpaper.superliverpaper.ufo;

import android.content.Context;
import android.content.IntentFilter;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.evrotia.livewallpaper.setting.SharedSettings;

import java.util.ArrayList;
import java.util.List;

public class ForegroundManager {
	/**
	 * Handles to single scenes, each null while that scene is hidden; the refresh methods test
	 * them to see whether a scene is present.
	 */
	CubeScene energyBox;

	UfoScene ufo;

	FighterScene patrolAircraft;

	private ForegroundReceiver receiver;

	private ClockEffect clock;

	private boolean preview;

	/**
	 * Created by the first addEffect or addEffectAt; it stays null when every setting is off,
	 * which the other methods check.
	 */
	private List<BaseScene> effects;

	private Context context;

	public ForegroundManager(Context context, boolean preview) {
		this.context = context;
		this.preview = preview;

		// 注册接收器。
		registerReceiver();

		// 从设置读入配置。
		loadEffects();
	}

	private void registerReceiver() {
		receiver = new ForegroundReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.elrilia.nextlauncher.liverpaper.superliverpaper.ACTION_FOREGROUND_SETTING_CHANGE");
		// Registered on the given context; dispose unregisters it, so that context must stay valid
		// until then.
		context.registerReceiver(receiver, filter);
	}

	/**
	 * 装载各个效果。
	 */
	private void loadEffects() {
		// Each setting defaults to true, so with no saved values all four scenes are shown.
		SharedSettings settings = new SharedSettings(context,
				"foreground_setting");
		// 能量方块的显示设置。
		boolean showEnergy = settings
				.getBoolean("show_energy_box", true);
		if (showEnergy) {
			// 添加能量方块显示。
			energyBox = new CubeScene(context, preview);
			// With all settings on, the list order is box 0, UFO 1, aircraft 2, clock 3, which the
			// index helpers below rely on.
			addEffect(energyBox);
		}

		// UFO的显示设置。
		boolean showUfo = settings
				.getBoolean("show_ufo", true);
		if (showUfo) {
			//添加UFO
			ufo = new UfoScene(context, preview);
			addEffect(ufo);
		}

		// 巡航飞机的显示设置
		boolean showPatrol = settings.getBoolean(
				"show_patrol_aircraft", true);
		if (showPatrol) {
			patrolAircraft = new FighterScene(context, preview);
			// 把各个要攻击的目标添加进行。
			if (showEnergy) {
				patrolAircraft.addTarget(energyBox);
			}
			if (showUfo) {
				patrolAircraft.addTarget(ufo);
			}
			addEffect(patrolAircraft);
		}
		// 时钟的显示设置。
		boolean showClock = settings
				.getBoolean("show_clock", true);
		if (showClock) {
			clock = new ClockEffect(context, preview);
			addEffect(clock);
		}
	}

	/**
	 * 往特效列表添加一个特效。
	 */
	public void addEffect(BaseScene effect) {
		if (effects == null) {
			effects = new ArrayList<BaseScene>();
		}
		effects.add(effect);
	}

	/**
	 * 往特效列表指定的位置增加一个特效。
	 */
	public void addEffectAt(BaseScene effect, int index) {
		if (effects == null) {
			effects = new ArrayList<BaseScene>();
		}
		// The index must lie between 0 and the list size, or ArrayList throws
		// IndexOutOfBoundsException.
		effects.add(index, effect);
	}

	/**
	 * 移除指定的特效。
	 */
	public void removeEffect(BaseScene effect) {
		if (effects != null) {
			// Removes the first matching entry and leaves disposing to the caller.
			effects.remove(effect);
		}
	}

	public void render(float xOffset, float yOffset, float deltaTime) {
		if (effects != null) {
			for (BaseScene bs : effects) {
				// 先清除深度？？ 可能意思是每个都显示在前方。
				Gdx.gl.glClear(GL20.GL_DEPTH_BUFFER_BIT);
				bs.render(xOffset, yOffset, deltaTime);
			}
		}
	}

	public void resize(int width, int height) {
		if (effects != null && effects.size() > 0) {
			for (BaseScene bs : effects) {
				bs.resize(width, height);
			}
		}
	}

	public boolean touchUp(int x, int y, int pointer, int button) {
		boolean touched = false;
		if (effects != null && effects.size() > 0) {
			// 从后往前分发，后加入的元素显示在上面。
			for (int i = effects.size() - 1; i >= 0; i--) {
				BaseScene bs = effects.get(i);
				// Stops at the first scene, counted from the top layer, that reports it handled
				// the event; the lower ones never see it.
				if (bs.touchUp(x, y, pointer, button)) {
					touched = true;
					break;
				}
			}
		}
		return touched;
	}

	public boolean touchDown(int x, int y, int pointer, int button) {
		boolean touched = false;
		if (effects != null && effects.size() > 0) {
			// 从后往前分发，后加入的元素显示在上面。
			for (int i = effects.size() - 1; i >= 0; i--) {
				BaseScene bs = effects.get(i);
				if (bs.touchDown(x, y, pointer, button)) {
					touched = true;
					break;
				}
			}
		}
		return touched;
	}

	public boolean touchDragged(int x, int y, int pointer) {
		boolean touched = false;
		if (effects != null && effects.size() > 0) {
			// 从后往前分发，后加入的元素显示在上面。
			for (int i = effects.size() - 1; i >= 0; i--) {
				BaseScene bs = effects.get(i);
				if (bs.touchDragged(x, y, pointer)) {
					touched = true;
					break;
				}
			}
		}
		return touched;
	}

	public void pause() {
		if (effects != null && effects.size() > 0) {
			for (BaseScene bs : effects) {
				bs.pause();
			}
		}
	}

	public void resume() {
		if (effects != null && effects.size() > 0) {
			for (BaseScene bs : effects) {
				bs.resume();
			}
		}
	}

	/**
	 * Scenes are disposed but the list and fields are kept as they are.
	 */
	public void dispose() {
		// 释放效果。
		if (effects != null && effects.size() > 0) {
			for (BaseScene bs : effects) {
				if (bs != null) {
					bs.dispose();
				}
			}
		}

		// 取消注册接收器。
		if (receiver != null) {
			context.unregisterReceiver(receiver);
			// Setting it to null stops a second dispose from unregistering it again.
			receiver = null;
		}
	}

	/**
	 * Layer for a newly shown aircraft: after whichever of box and UFO are on and before the
	 * clock. Both on gives 2, exactly one gives 1, neither gives 0. It reads the settings, not the
	 * scene fields.
	 */
	private int computePatrolIndex() {
		int index = 1;
		SharedSettings ss = new SharedSettings(context,
				"foreground_setting");
		boolean showUfo = ss.getBoolean("show_ufo", true);
		boolean showCube = ss.getBoolean("show_energy_box", true);
		if (showCube && showUfo) {
			// 如果显示了cube跟ufo，则要返回2.
			index = 2;
		} else if (!showUfo && !showCube) {
			// 如果cube跟ufo都没显示，说明巡航飞机在特效列表里是第一个了。
			index = 0;
		}
		return index;
	}
	
	/**
	 * The UFO goes right after the box when the box setting is on, index 1, and at the front
	 * otherwise.
	 */
	private int computeUfoIndex() {
		SharedSettings ss = new SharedSettings(context,
				"foreground_setting");
		boolean showCube = ss.getBoolean("show_energy_box", true);
		return showCube ? 1 : 0;
	} 

	final void refreshPatrolAircraft() {
		SharedSettings ss = new SharedSettings(context,
				"foreground_setting");
		boolean show = ss.getBoolean("show_patrol_aircraft", true);
		// Acts only on a change: a shown aircraft is not rebuilt and a hidden one is not removed
		// twice.
		if (show) {
			if (patrolAircraft == null) {
				// 如果显示并且原来没有显示的，则新建一个并插入对应效果显示层。
				patrolAircraft = new FighterScene(context, preview);
				// 算出要显示在的层数。
				int layerIndex = computePatrolIndex();
				// 在指定的层数插入效果。
				addEffectAt(patrolAircraft, layerIndex);
				// Targets come from the scene fields, so only scenes present now are added.
				if (energyBox != null) {
					patrolAircraft.addTarget(energyBox);
				}
				if (ufo != null) {
					patrolAircraft.addTarget(ufo);
				}
			}
		} else {
			if (patrolAircraft != null) {
				removeEffect(patrolAircraft);
				patrolAircraft.dispose();
				patrolAircraft = null;
			}
		}
	}

	final void refreshClock() {
		SharedSettings ss = new SharedSettings(context,
				"foreground_setting");
		boolean show = ss.getBoolean("show_clock", true);
		if (show) {
			if (clock == null) {
				// 如果显示并且原来没有显示的，则重新新建一个。
				clock = new ClockEffect(context, preview);
				// Appended, so the clock stays on the top layer.
				addEffect(clock);
			}

		} else {
			if (clock != null) {
				// 如果不显示，并且原来有显示的，则销毁它。
				removeEffect(clock);
				clock.dispose();
				clock = null;
			}
		}
	}

	final void refreshEnergyBox() {
		SharedSettings ss = new SharedSettings(context,
				"foreground_setting");
		boolean show = ss.getBoolean("show_energy_box", true);
		if (show) {
			if (energyBox == null) {
				// 如果显示并且原来没有显示的，则重新新建一个。
				energyBox = new CubeScene(context, preview);
				// Always inserted at the front, under every other scene.
				addEffectAt(energyBox, 0);
				if (patrolAircraft != null) {
					patrolAircraft.addTarget(energyBox);
				}
			}
		} else {
			if (energyBox != null) {
				// 如果不显示，并且原来有显示的，则销毁它。
				removeEffect(energyBox);
				if (patrolAircraft != null) {
					// The target is removed before the box is disposed, so the aircraft no longer
					// holds it.
					patrolAircraft.removeTarget(energyBox);
				}
				energyBox.dispose();
				energyBox = null;
			}
		}
	}

	final void refreshUfo() {
		SharedSettings ss = new SharedSettings(context,
				"foreground_setting");
		boolean show = ss.getBoolean("show_ufo", true);
		if (show) {
			if (ufo == null) {
				// 如果显示并且原来没有显示的，则新建一个并插入对应效果显示层。
				ufo = new UfoScene(context, preview);
				// 算出要显示在的层数。
				int layerIndex = computeUfoIndex();
				// 在指定的层数插入效果。
				addEffectAt(ufo, layerIndex
				);
				if (patrolAircraft != null) {
					patrolAircraft.addTarget(ufo);
				}
			}
		} else {
			if (ufo != null) {
				removeEffect(ufo);
				if (patrolAircraft != null) {
					// As with the box, the aircraft drops the UFO as a target before the UFO is
					// disposed.
					patrolAircraft.removeTarget(ufo);
				}
				ufo.dispose();
				ufo = null;
			}
		}
	}
}
