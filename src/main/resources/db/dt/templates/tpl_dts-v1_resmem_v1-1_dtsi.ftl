<#-- Reserved memory (v1.1): the DDR, by its decimal base and size. -->
<@header/>
<#if mx.ddrConfigs.general??>
/ {
	reserved-memory {
		#address-cells = <2>;
		#size-cells = <2>;
		ranges;

		ddr_mx: ddr@${FTLUtilDecNberToHexaString(mx.ddrConfigs.general.ddrDecBaseAddress)?remove_beginning("0x")} {
			reg = <0x0 ${FTLUtilDecNberToHexaString(mx.ddrConfigs.general.ddrDecBaseAddress)} 0x0 ${FTLUtilDecNberToHexaString(mx.ddrConfigs.general.ddrDecSize)}>;
			no-map;
		};
	};
};
</#if>
