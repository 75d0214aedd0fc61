/*
 * Registers the mod's custom payload types with their codecs when the game loads, so client and
 * server can exchange them during play. ModSyncPayload and UploadPayload are registered in both
 * directions. DownloadPayload is registered only from server to client.
 */
package com.valritro.modsync;

import com.valritro.modsync.networking.DownloadPayload;
import com.valritro.modsync.networking.ModSyncPayload;
import com.valritro.modsync.networking.UploadPayload;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Mod implements ModInitializer {
	private static final Logger LOGGER = LoggerFactory.getLogger("ModSync");

	@Override
	public void onInitialize() {
		PayloadTypeRegistry.serverboundPlay().register(ModSyncPayload.TYPE, ModSyncPayload.CODEC);
		PayloadTypeRegistry.clientboundPlay().register(ModSyncPayload.TYPE, ModSyncPayload.CODEC);
		PayloadTypeRegistry.serverboundPlay().register(UploadPayload.TYPE, UploadPayload.CODEC);
		PayloadTypeRegistry.clientboundPlay().register(UploadPayload.TYPE, UploadPayload.CODEC);
		PayloadTypeRegistry.clientboundPlay().register(DownloadPayload.TYPE, DownloadPayload.CODEC);
		LOGGER.info("ModSync initialized!");
	}
}
