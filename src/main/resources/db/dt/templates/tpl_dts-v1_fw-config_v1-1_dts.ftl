<#-- TF-A firmware configuration (v1.1): the DDR the firmwares are loaded in. -->
<@header/>
/dts-v1/;

/ {
	compatible = "fconf,dyn_cfg-dtb_registry";
<#if mx.ddrConfigs.general??>
	st-mem-firewall {
		memory-ranges = <${mx.ddrConfigs.general.ddrBaseAddress} ${mx.ddrConfigs.general.ddrSize}>;
	};
</#if>
};
