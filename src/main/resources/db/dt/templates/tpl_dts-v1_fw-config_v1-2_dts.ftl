<#-- TF-A firmware configuration (v1.2): the DDR and the trusted domain. -->
<@header/>
/dts-v1/;

/ {
	compatible = "fconf,dyn_cfg-dtb_registry";
	st,tdcid = "${mx.contextTDCID}";
<#if mx.ddrConfigs.general??>
	st-mem-firewall {
		memory-ranges = <${mx.ddrConfigs.general.ddrBaseAddress} ${mx.ddrConfigs.general.ddrSize}>;
	};
</#if>
};
